/*
 * Shows a meeting action as a horizontal row of participant icons, a sentence naming who met and
 * how long ago it happened. setActionInfo stores the MopsiAction and then refreshes all three
 * parts from it. Each part reads the stored action directly, so the adapter and description always
 * use whichever action was set last.
 */
package com.weldania.fi.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.common.util.FormatUtils;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.Friend;
import com.weldania.fi.models.MopsiAction;
import com.weldania.fi.models.UserIdNamePair;

import it.sephiroth.android.library.widget.HListView;

public class MeetingActionInfoView extends RelativeLayout {

    private HListView listView;
    private AutoResizeTextView description;
    private TextView time;

    /**
     * Action shown; it must be set through setActionInfo before the adapter or any setter runs.
     */
    private MopsiAction action;

    public MeetingActionInfoView(Context context) {
        super(context);
        init();
    }

    public MeetingActionInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_item_meet, this);
        description = (AutoResizeTextView) findViewById(R.id.description);
        listView = (HListView) findViewById(R.id.listView);
        time = (TextView) findViewById(R.id.time);
    }

    public void setActionInfo(MopsiAction info) {
        this.action = info;
        // The auto-resizing text is reset before new text is set, so a long previous description
        // does not leave a shrunken size.
        description.resetTextSize();
        setUsers();
        setTime();
        setMeetingDescription();
    }

    public MopsiAction getAction() {
        return this.action;
    }

    public void setMeetingDescription() {
        StringBuffer text = new StringBuffer();
        // Names are joined as "A", "A and B" or "A, B and C", and " met" is then added. An empty
        // list yields just " met".
        for (int i = 0; i < action.getUserIdNamePairs().size(); i++) {
            if (i == 0)
                text.append(action.getUserIdNamePairs().get(i).getUsername());
            else if (i == action.getUserIdNamePairs().size() - 1)
                text.append(" and " + action.getUserIdNamePairs().get(i).getUsername());
            else
                text.append(", " + action.getUserIdNamePairs().get(i).getUsername());
        }
        text.append(" met");

        description.setText(text.toString());
    }

    private void setTime() {
        // The age is in milliseconds and is passed in seconds. For example, an action 30 minutes
        // old gives 1,800,000 ms, which is under one hour, so it is highlighted red.
        long diff = System.currentTimeMillis() - action.getTimestamp();
        time.setText(FormatUtils.formatActionDiff(diff / 1000));

        // if less than 1 hour
        if (diff < DateUtils.HOUR_IN_MILLIS) {
            time.setBackgroundColor(Color.RED);
            time.setTextColor(ResourceUtils.getColor(R.color.white));

        } else {
            time.setBackgroundColor(ResourceUtils.getColor(R.color.lightBlue));
            time.setTextColor(ResourceUtils.getColor(R.color.white));

        }
    }

    /**
     * Builds one icon button per participant and reuses convertView when the list recycles a row.
     * getCount reads the live participant list of the current action.
     */
    private BaseAdapter iconsAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NetworkImageButton button = (NetworkImageButton) convertView;
            if (convertView == null) {
                button = new NetworkImageButton(getContext());
                button.setTransparent();
            }

            UserIdNamePair pair = action.getUserIdNamePairs().get(position);
            // The logged-in user is looked up from the login record, and every other participant
            // comes from the friend service by user id.
            if (pair.getUserid() == Utils.getLoginUser().getUserid()) {
                button.setImageUrl(Utils.getThumbUrl(Utils.getLoginUser()
                        .getIconLink()));
            } else {
                Friend user = MopsiApplication.getFriendService().getFriend(pair.getUserid());
                button.setImageUrl(Utils.getThumbUrl(user.getIconLink()));
            }

            return button;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed; getView reads participants by position directly.
            return null;
        }

        @Override
        public int getCount() {
            return action.getUserIdNamePairs().size();
        }
    };

    private void setUsers() {
        // The adapter is set again on each setActionInfo call, so the list refreshes for the new
        // action.
        listView.setAdapter(iconsAdapter);
    }

}
