/*
 * Pages through the friend service's friend list, one profile layout per page, and reports page
 * changes to an optional listener. Count and page content are read from that service on each call,
 * so the pages follow its current list.
 */
package com.weldania.fi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.custom.FriendProfileWithoutAddressLayout;
import com.weldania.fi.models.Friend;

public class FriendProfileAdapter extends PagerAdapter {

	private OnItemChangeListener itemChangeListener;
	/**
	 * -1 matches no page, so the first primary page always reaches the listener.
	 */
	private int currentPosition = -1;

	@Override
	public int getCount() {
		return MopsiApplication.getFriendService().getFriends().size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FriendProfileWithoutAddressLayout friendLayout = new FriendProfileWithoutAddressLayout(container.getContext());
		Friend friend = MopsiApplication.getFriendService().getFriends().get(position);
		friendLayout.setFriend(friend);
		// Pages fill the width but take only the height their content needs.
		friendLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.addView(friendLayout, 0);
		MopsiEventManager.register(friendLayout);
		return friendLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pairs with the registration in instantiateItem so a removed page stops receiving events.
		MopsiEventManager.unregister(object);
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Fires once per change of shown page, not on each repeated call for the same position.
		if (currentPosition != position) {
			currentPosition = position;
			if (itemChangeListener != null)
				itemChangeListener.onItemChange(currentPosition, (FriendProfileWithoutAddressLayout) object);
		}
	}

	public interface OnItemChangeListener {
		public void onItemChange(int currentPosition, FriendProfileWithoutAddressLayout currentFriendProfile);
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		itemChangeListener = listener;
	}

}
