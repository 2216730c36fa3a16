/*
 * Shows one user action as a list row: the actor's name, a thumbnail, a relative-time badge and a
 * one-line description of what they did. setActionInfo stores the action and then runs the time,
 * icon and text steps, each of which reads the stored field, so the same view can be rebound to a
 * new action any number of times.
 */
package com.weldania.fi.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.common.util.FormatUtils;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.Friend;
import com.weldania.fi.models.MopsiAction;

public class ActionInfoView extends RelativeLayout {
	private NetworkImageButton iconButton;
	private AutoResizeTextView description;
	private TextView address;
	private TextView time;
	/**
	 * Last action passed to setActionInfo; null until the first call, and read by every private
	 * setter.
	 */
	private MopsiAction action;

	public ActionInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ActionInfoView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.action_item, this);
		iconButton = (NetworkImageButton) findViewById(R.id.icon);
		description = (AutoResizeTextView) findViewById(R.id.description);
		address = (TextView) findViewById(R.id.address);
		time = (TextView) findViewById(R.id.time);
	}

	public void setActionInfo(MopsiAction info) {
		description.resetTextSize();
		// The field must be assigned before setTime, setIcon and setAction run, since they read it
		// rather than taking a parameter.
		action = info;
		description.setText(info.getUser_name());
		setTime();
		setIcon();
		setAction();
	}

	public MopsiAction getAction() {
		return action;
	}

	private void setTime() {
		// The timestamp is compared with System.currentTimeMillis, so it must be in milliseconds.
		// Example: an action 30 minutes old gives diff 1,800,000, passes 1800 seconds to the
		// formatter, and is under DateUtils.HOUR_IN_MILLIS (3,600,000), so the badge turns red.
		long diff = System.currentTimeMillis() - action.getTimestamp();

		time.setText(FormatUtils.formatActionDiff(diff / 1000));
		// highlight actions from the last hour
		if (diff < DateUtils.HOUR_IN_MILLIS) {
			time.setBackgroundColor(Color.RED);
			time.setTextColor(ResourceUtils.getColor(R.color.white));
		} else {
			time.setBackgroundColor(ResourceUtils.getColor(R.color.lightBlue));
			time.setTextColor(ResourceUtils.getColor(R.color.white));
		}
	}

	private void setIcon() {
		iconButton.setDefaultImage(R.drawable.thumb_nophoto);
		// The logged-in user's own actions take the icon from the login user; any other user id is
		// looked up in the friend service.
		if (action.getUser_id() == Utils.getLoginUser().getUserid()) {
			iconButton.setImageUrl(Utils.getThumbUrl(Utils.getLoginUser().getIconLink()));
		} else {
			Friend user = MopsiApplication.getFriendService().getFriend(action.getUser_id());

			iconButton.setImageUrl(Utils.getThumbUrl(user.getIconLink()));
		}
	}

	private void setAction() {
		// Types not listed reach default, which leaves the address text as it was, so a rebound
		// view can keep text from an earlier action; TAKE_PHOTO and UPLOAD_PHOTO show the same
		// text.
		switch (action.getType()) {
			case PASS_BY:
				address.setText("passed by " + action.getService_name());
				break;
			case STOP_TRACKING:
				address.setText(action.getActivity());
				break;
			case TAKE_PHOTO:
				address.setText("took a photo");
				break;
			case UPLOAD_PHOTO:
				address.setText("took a photo");
				break;
			case CREATE_GAME:
				address.setText("create a game");
				break;
			case PLAYS_GAME:
				address.setText("starts to play game " + action.getGame_name());
				break;
			case USER_LEFT:
				address.setText("left " + action.getService_name());
				break;
			case USER_AT:
				address.setText("at " + action.getService_name());
				break;
			case CHANGE_CITY:
				address.setText("at " + action.getUrl());
				break;
			default:
				break;
		}
	}

}
