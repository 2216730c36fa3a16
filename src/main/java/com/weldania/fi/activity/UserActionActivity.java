/*
 * Lists the actions held by MopsiActionManager, showing a progress bar until any are present. The
 * adapter reads the manager's list on every call, so the EventsLoadedEvent handler only needs to
 * notify it of the change and hide the progress bar. The list's scroll state is saved in onPause
 * and restored in onResume.
 */
package com.weldania.fi.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.weldania.fi.MopsiActivity;
import com.weldania.fi.custom.ActionInfoView;
import com.weldania.fi.custom.MeetingActionInfoView;
import com.weldania.fi.events.EventsLoadedEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.MopsiAction;
import com.weldania.fi.service.MopsiActionManager;

public class UserActionActivity extends MopsiActivity {

    private ListView listView;
    private Parcelable listState = null;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_list);
        listView = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // Create adapter for our list view
        listView.setAdapter(actionsAdapter);
    }

    /**
     * Adapter for the actions
     */
    private BaseAdapter actionsAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // get action
            MopsiAction action = MopsiActionManager.getActions().get(position);
            // new layout
            RelativeLayout actionView;
            // Meetings get a MeetingActionInfoView and every other type an ActionInfoView;
            // convertView is ignored, so each call builds a new row view.
            if (action.getType() == MopsiAction.EVENT_TYPE.MEETING) {
                actionView = new MeetingActionInfoView(UserActionActivity.this);
                ((MeetingActionInfoView)actionView).setActionInfo(action);
            } else {
                actionView = new ActionInfoView(UserActionActivity.this);
                ((ActionInfoView)actionView).setActionInfo(action);
            }

            return actionView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return MopsiActionManager.getActions().get(position);
        }

        @Override
        public int getCount() {
            // Count comes from count() while rows come from getActions(), so the two must agree or
            // getView indexes past the list.
            return MopsiActionManager.count();
        }

    };

    @Override
    protected void onPause() {
        super.onPause();
        // save the position
        this.listState = listView.onSaveInstanceState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        listView.setAdapter(actionsAdapter);

        // The progress bar is shown only while the manager holds no actions.
        if (MopsiActionManager.count() == 0)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the scroll position saved in onPause; on the first resume nothing has been
        // saved yet.
        if (listState != null) listView.onRestoreInstanceState(listState);
        setTitle(R.string.title_activity_user_action);
    }

    public void onEvent(EventsLoadedEvent event) {
        actionsAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

}
