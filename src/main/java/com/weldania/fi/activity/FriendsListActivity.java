package com.weldania.fi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.weldania.fi.MopsiActivity;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.FriendProfileLayout;
import com.weldania.fi.events.FriendsRequestFailedEvent;
import com.weldania.fi.events.FriendsRequestSuccessEvent;
import com.weldania.fi.lib.R;

public class FriendsListActivity extends MopsiActivity {
	
	private ListView listView;
	private ProgressBar progressBar;
	private Parcelable listState = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_list);
		
		listView = (ListView)findViewById(R.id.listview);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		
		// The adapter reads the friend service's list on every call and keeps no copy of it, so a
		// redraw is enough to show new data.
		listView.setAdapter(friendsAdapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Saves the scroll position here and restores it in onResume, so coming back from a
		// profile keeps the user's place in the list.
		listState = listView.onSaveInstanceState();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		listView.setAdapter(friendsAdapter);
		
		// The count is also 0 when the friend service is null, so the spinner shows until a
		// success or failure event hides it.
		if(friendsAdapter.getCount() == 0) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(listState != null) {
			listView.onRestoreInstanceState(listState);
		}
		
		setTitle(R.string.title_activity_friends_list);
	}
	
	public void onEvent(FriendsRequestSuccessEvent event) {
		// The adapter holds no copy of the list; the list is told that the service's list changed.
		friendsAdapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
	}
	
	public void onEvent(FriendsRequestFailedEvent event) {
		progressBar.setVisibility(View.GONE);
		Utils.showToast(R.string.friends_loading_failed);
	}
	
	private BaseAdapter friendsAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return MopsiApplication.getFriendService() != null ? MopsiApplication.getFriendService().getFriends().size() : 0 ;
		}

		@Override
		public Object getItem(int position) {
			return MopsiApplication.getFriendService() != null && MopsiApplication.getFriendService().getFriends().size() > 0 ?
					MopsiApplication.getFriendService().getFriends().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Unlike getCount and getItem, this assumes the friend service is non-null.
			return MopsiApplication.getFriendService().getFriends().get(position).getUserid();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FriendProfileLayout v = (FriendProfileLayout)convertView;
			if(convertView == null) {
				v = new FriendProfileLayout(FriendsListActivity.this);
				// Only newly inflated rows are registered. Recycled rows were registered when they
				// were created, so each layout is registered once.
				MopsiEventManager.register(v);
			}
			v.setFriend(MopsiApplication.getFriendService().getFriends().get(position));
			
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(FriendsListActivity.this, FriendProfileActivity.class);
					// Passes the list position, not the user id. The profile screen must index the
					// same friend list, so its order must not change between this click and that
					// lookup.
					i.putExtra(FriendProfileActivity.SELECTED, position);
					startActivity(i);
				}
			});
			
			return v;
		}
		
	};
	
}
