package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;
import com.weldania.fi.models.MopsiAction;
import com.weldania.fi.models.UserIdNamePair;

import java.util.List;
import java.util.Locale;

/**
 * One friend activity event. The type is the lower-case name of a MopsiAction.EVENT_TYPE, such as
 * "pass_by"; the time is in Unix seconds; users lists the participants of a meeting.
 */
public class EventPojo {
	@Key
	private String type;
	@Key
	private int user_id;
	@Key
	private String user_name;
	@Key
	private long timestamp;
	@Key
	private String service_name;
	@Key
	private String activity;
	@Key
	private String game_name;
	@Key
	private String url;
	@Key
	private boolean representative;
	@Key
	private List<UserPojo> users;

	/**
	 * One participant of the event.
	 */
	public static class UserPojo {
		@Key
		private int userid;
		@Key
		private String username;
	}

	/**
	 * An unknown or missing type gives an action whose type is null.
	 */
	public MopsiAction toMopsiAction() {
		MopsiAction action = new MopsiAction();
		if (type != null) {
			try {
				action.setType(MopsiAction.EVENT_TYPE.valueOf(type.toUpperCase(Locale.US)));
			} catch (IllegalArgumentException e) {
				action.setType(null);
			}
		}
		action.setRepresentative(representative);
		action.setUser_id(user_id);
		action.setUser_name(user_name);
		// Seconds are converted to milliseconds.
		action.setTimestamp(timestamp * 1000L);
		action.setService_name(service_name);
		action.setActivity(activity);
		action.setGame_name(game_name);
		action.setUrl(url);
		if (users != null) {
			for (UserPojo user : users) {
				action.getUserIdNamePairs().add(new UserIdNamePair(user.userid, user.username));
			}
		}
		return action;
	}
}
