/*
 * Shows a friend as a list row without any address: avatar with name, online state or time since
 * last location, new-photo and new-route badges, and an unread-message envelope. setFriend binds
 * the row and installs click handlers for the photo gallery, route gallery and chat, while the
 * onEvent handlers rebind after a friends reload or switch the envelope after unread messages
 * load. The handlers and updateBadge all read the friend field, so a non-null setFriend must come
 * first; with no distance shown, there is no location handler.
 */
package com.weldania.fi.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.activity.ChatActivity;
import com.weldania.fi.activity.PhotoGalleryActivity;
import com.weldania.fi.activity.RouteGalleryActivity;
import com.weldania.fi.common.util.FormatUtils;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.FriendsLoadedEvent;
import com.weldania.fi.events.UnreadMessageLoadedEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.Friend;
import com.weldania.fi.service.MopsiMessageManager;

public class FriendProfileWithoutAddressLayout extends LinearLayout {
	NetworkImageButton userIconButton;
	NetworkImageButton photosButton;
	NetworkImageButton routesButton;
	TextView onlineView;
	ImageView message;
	/**
	 * Friend from the last non-null setFriend call; passing null keeps it and leaves the row as it
	 * was.
	 */
	Friend friend;

	public FriendProfileWithoutAddressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FriendProfileWithoutAddressLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.friend_profile_without_address_list_item, this);
		userIconButton = (NetworkImageButton) findViewById(R.id.buttonIcon);
		photosButton = (NetworkImageButton) findViewById(R.id.buttonPhotos);
		routesButton = (NetworkImageButton) findViewById(R.id.buttonRoutes);
		onlineView = (TextView) findViewById(R.id.online);
		message = (ImageView) findViewById(R.id.message);
	}

	public void setFriend(Friend f) {
		if (f != null) {
			friend = f;
			// Badges are refreshed only after the field is set, since updateBadge reads friend
			// rather than the argument.
			updateBadge();
			userIconButton.setDefaultImage(R.drawable.thumb_nophoto);
			userIconButton.setImageUrl(Utils.getThumbUrl(f.getIconLink()));
			userIconButton.setText(f.getUsername());

			if (friend.isOnline()) {
				onlineView.setText(R.string.online);
				onlineView.setTextColor(Color.BLACK);
				onlineView.setBackgroundResource(R.color.in_one_minute);
			}
			else {
				onlineView.setBackgroundResource(R.color.transparent);
				// The age is diff divided by 1000, in seconds: a location reported five minutes
				// ago passes 300 to formatDiff, and its colour comes from the same location time.
				long diff = System.currentTimeMillis() - f.getLocationTime();
				onlineView.setText(FormatUtils.formatDiff(diff / 1000));
				int color = ResourceUtils.getColor(ResourceUtils.getTimeColor(f.getLocationTime()));
				onlineView.setTextColor(color);
			}
			// These finals are captured by the gallery listeners, so clicks use the counts from
			// this bind until setFriend runs again.
			final int profileId = friend.getUserid();
			final int photoCount = friend.getPhotoCount();

			final int routeCount = friend.getRouteCount();
			photosButton.setText(ResourceUtils.getPlurals(R.plurals.photo,(photoCount)));
			photosButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), PhotoGalleryActivity.class);
					intent.putExtra("com.weldania.fi.photogallery.userid", profileId);
					intent.putExtra("com.weldania.fi.photogallery.count", photoCount);
					getContext().startActivity(intent);
					// Marks all photos read on the friend, then empties the badge straight away
					// instead of waiting for the next updateBadge.
					friend.readAllPhoto();
					photosButton.setBadgeText("");
				}
			});

			routesButton.setText(ResourceUtils.getPlurals(R.plurals.route,(routeCount)));
			routesButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), RouteGalleryActivity.class);
					// Route gallery extras reuse the photogallery key names for the user id and
					// count.
					intent.putExtra("com.weldania.fi.photogallery.userid", profileId);
					intent.putExtra("com.weldania.fi.photogallery.count", routeCount);
					getContext().startActivity(intent);
					friend.readAllRoute();
					routesButton.setBadgeText("");
				}
			});

			userIconButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ChatActivity.class);
					// The chat handler reads the friend field when tapped rather than a captured
					// copy, so it follows any later rebind.
					intent.putExtra(ChatActivity.FRIEND_ID, friend.getUserid());
					intent.putExtra(ChatActivity.FRIEND_NAME, friend.getUsername());
					getContext().startActivity(intent);
					MopsiMessageManager.getInstance().readAllMessage(friend.getUserid());
				}
			});
		}
	}

	public Friend getFriend(){
		return friend;
	}

	public void updateBadge() {
		if (friend.hasNewPhoto()) {
			photosButton.setBadgeText(R.string.new_item);
		} else {
			photosButton.setBadgeText("");
		}

		if (friend.hasNewRoute()) {
			routesButton.setBadgeText(R.string.new_item);
		} else {
			routesButton.setBadgeText("");
		}
		
		// The envelope reflects the friend's own unread count at bind time; the
		// UnreadMessageLoadedEvent handler refreshes it from the message manager.
		if(friend.getUnreadMessageCount()>0)
			message.setImageResource(R.drawable.envelope_online);
		else
			message.setImageResource(R.drawable.envelope);
	}

	public void onEvent(FriendsLoadedEvent event) {
		// Looks the same user id up again and rebinds; a null lookup result is ignored by
		// setFriend, so the row keeps its previous data.
		Friend f = MopsiApplication.getFriendService().getFriend(friend.getUserid());
		setFriend(f);
	}
	public void onEvent(UnreadMessageLoadedEvent event){
		int newMessageCount = MopsiMessageManager.getInstance().getUnreadMessageCount(friend.getUserid());
		if (newMessageCount>0){
			message.setImageResource(R.drawable.envelope_online);
		}else{
			message.setImageResource(R.drawable.envelope);
		}
	}
}
