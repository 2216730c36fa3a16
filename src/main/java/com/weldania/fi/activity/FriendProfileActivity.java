/*
 * Shows friend profiles in a pager above a map, with one marker for the friend being shown. The
 * intent's SELECTED index picks the starting friend from the friend service's list. Paging calls
 * onItemChange, which moves the marker and recenters the map, and a FriendsLoadedEvent moves the
 * marker to the friend's refreshed position. The marker is added in onStart and removed in onStop,
 * and the show-location button cycles through the user's location, the friend's location and both.
 */
package com.weldania.fi.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiFragmentActivity;
import com.weldania.fi.adapter.FriendProfileAdapter;
import com.weldania.fi.builder.MarkerBuilder;
import com.weldania.fi.custom.FriendProfileWithoutAddressLayout;
import com.weldania.fi.custom.ViewPagerContentWrapper;
import com.weldania.fi.events.FriendsLoadedEvent;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.Friend;
import com.weldania.fi.models.MopsiMarker;

public class FriendProfileActivity extends MopsiFragmentActivity implements FriendProfileAdapter.OnItemChangeListener {

	private MopsiCustomMapFragment mapFragment;

	public static final String SELECTED = "com.weldania.fi.friendprofile.selected";

	private int selected = 0;

	private Friend friend;

	private ViewPager viewPager;
	
	private FriendProfileAdapter friendAdapter;

	private MopsiMarker friendMarker;

	private FriendProfileWithoutAddressLayout profileView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_profile);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selected = bundle.getInt(SELECTED);
		}

		// The index must lie within the friend list; it is 0 when the extra is missing.
		friend = MopsiApplication.getFriendService().getFriends().get(selected);
		viewPager = (ViewPager) findViewById(R.id.viewer);
		friendAdapter = new FriendProfileAdapter();
		friendAdapter.setOnItemChangeListener(this);
		viewPager.setAdapter(friendAdapter);
		viewPager.setCurrentItem(selected);
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewPagerContentWrapper(viewPager));

		mapFragment = ((MopsiCustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
	}

	@Override
	protected void onStart() {
		super.onStart();

		mapFragment.enableNavigate(false, null);
		// The marker is built from the friend and given the friend's icon link as its image URL.
		friendMarker = mapFragment.addMarker(MarkerBuilder.builder(friend));
		friendMarker.setUrl(friend.getIconLink());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Centers the map on the starting friend before any paging happens.
		mapFragment.showLocation(friend.getLatLng(), false);
		mapFragment.setShowLocationClickListener(new ShowLocationListener());
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (friendMarker != null) {
			friendMarker.remove();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(R.string.title_activity_profile);
	}

	public void onItemChange(int currentPosition, FriendProfileWithoutAddressLayout view) {
		selected = currentPosition;
		profileView = view;
		friend = profileView.getFriend();

		// Only updates the map once onStart has created the marker; the profile view and friend
		// are stored either way.
		if (friendMarker != null) {
			friendMarker.setPosition(friend.getLatLng());
			friendMarker.setTitle(friend.getUsername());
			friendMarker.setUrl(friend.getIconLink());
			mapFragment.showLocation(friend.getLatLng());
			// The address text changes with the friend, next to the moved marker.
			mapFragment.setAddressText(friend.getAddress());

		}
	}

	public void onEvent(FriendsLoadedEvent event) {
		// Looks the friend up again by user id rather than list position, then moves the marker to
		// the reloaded coordinates.
		Friend newfriend = MopsiApplication.getFriendService().getFriend(friend.getUserid());
		friendMarker.setPosition(newfriend.getLatLng());

		// Replacing the stored friend makes later show-location clicks use the new position.
		friend = newfriend;
	}

	/**
	 * Each click moves to the next of three views: type 0 shows the user, 1 the current friend, 2
	 * both, then back to 0. A new listener is set on each onStart, so the cycle restarts there.
	 */
	private class ShowLocationListener implements View.OnClickListener {

		private int type = 0;

		@Override
		public void onClick(View v) {
			if (type == 0) {
				mapFragment.showMyLocation();
				type = 1;
			} else if (type == 1) {
				mapFragment.showLocation(friend.getLatLng());
				type = 2;
			} else if (type == 2) {
				mapFragment.showBoth(friend.getLatLng());
				type = 0;
			}
		}
	}
}
