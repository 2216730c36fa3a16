/*
 * Maps the JSON reply of login and registration requests onto fields through @Key, and toUser
 * builds a User model from those fields. Fields typed Object keep whatever value type the parser
 * produced, and toUser checks the runtime type before converting. The getters and setters also let
 * the object be filled by hand. fbTokenValid carries no @Key, so parsing never sets it.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;
import com.weldania.fi.models.User;

import java.math.BigDecimal;

public class LoginRegisterResponsePojo {
	@Key
	private String status;
	/**
	 * Besides holding text, a numeric message is read by toUser as the user id when id is absent.
	 */
	@Key
	private Object message;
	@Key
	private Object id;
	@Key
	private String routeNumber;
	@Key
	private String routePhotoNumber;
	/**
	 * toUser accepts a BigDecimal, Integer, Long or numeric String here; any other type fails the
	 * String cast.
	 */
	@Key
	private Object photoNumber;
	@Key
	private Object error;
	@Key
	private String username;
	@Key
	private String password;
	@Key
	private String iconlink;
	@Key
	private String fbUid;
	@Key
	private String fbToken;
	@Key
	private String fbAlbum;
	@Key
	private int fbValid;

	@Key
	private String fbName;

	@Key
	private String appleToken;

	@Key
	private String request_type;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public String getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(String routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getRoutePhotoNumber() {
		return routePhotoNumber;
	}

	public void setRoutePhotoNumber(String routePhotoNumber) {
		this.routePhotoNumber = routePhotoNumber;
	}

	public Object getPhotoNumber() {
		return photoNumber;
	}

	public void setPhotoNumber(Object photoNumber) {
		this.photoNumber = photoNumber;
	}

	public Object getError() {
		return error;
	}

	public void setError(Object error) {
		this.error = error;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIconlink() {
		return iconlink;
	}

	public void setIconlink(String iconlink) {
		this.iconlink = iconlink;
	}

	public String getFbUid() {
		return fbUid;
	}

	public void setFbUid(String fbUid) {
		this.fbUid = fbUid;
	}

	public String getFbToken() {
		return fbToken;
	}

	public void setFbToken(String fbToken) {
		this.fbToken = fbToken;
	}

	public String getFbAlbum() {
		return fbAlbum;
	}

	public void setFbAlbum(String fbAlbum) {
		this.fbAlbum = fbAlbum;
	}

	/**
	 * Both isFbValid and getFbValid return the raw int flag, not a boolean.
	 */
	public int isFbValid() {
		return fbValid;
	}

	public void setFbValid(int fbValid) {
		this.fbValid = fbValid;
	}

	public String getFbName() {
		return fbName;
	}

	public void setFbName(String fbName) {
		this.fbName = fbName;
	}

	public String getAppleToken() {
		return appleToken;
	}

	public void setAppleToken(String appleToken) {
		this.appleToken = appleToken;
	}

	public String getRequest_type() {
		return request_type;
	}

	public void setRequest_type(String request_type) {
		this.request_type = request_type;
	}

	@Override
	public String toString() {
		return username + ":" + password;
	}

	public User toUser() {
		User user = new User();
		// "id" may arrive as a JSON string or number; a non-numeric string throws
		// NumberFormatException.
		if (getId() != null)
			user.setUserid(Integer.valueOf(getId().toString()));
		else if (getMessage() instanceof BigDecimal) {
			// Fallback when id is null: a numeric message is truncated to an int, so 42.9 becomes
			// 42. When neither applies, userid is left untouched.
			user.setUserid(((BigDecimal) getMessage()).intValue());
		}
		user.setUsername(getUsername());
		user.setPassword(getPassword());

		// A null photoNumber means zero photos. A String such as "12" is parsed to 12, and a
		// non-numeric one throws NumberFormatException.
		if (getPhotoNumber() != null) {
			if (getPhotoNumber() instanceof BigDecimal)
				user.setPhotoCount(((BigDecimal) getPhotoNumber()).intValue());
			else if (getPhotoNumber() instanceof Integer)
				user.setPhotoCount(((Integer) getPhotoNumber()).intValue());
			else if (getPhotoNumber() instanceof Long)
				user.setPhotoCount(((Long) getPhotoNumber()).intValue());
			else
				user.setPhotoCount(Integer.valueOf((String) getPhotoNumber()));
		} else
			user.setPhotoCount(0);

		// The route count comes from routePhotoNumber, not routeNumber. A null value gives 0, and
		// non-numeric text throws NumberFormatException.
		if (getRoutePhotoNumber() != null)
			user.setRouteCount(Integer.valueOf(getRoutePhotoNumber()));
		else
			user.setRouteCount(0);

		user.setFbName(getFbName());
		user.setIconLink(getIconlink());

		user.setFbToken(getFbToken());
		// The parsed int fbValid is the token's validity flag; any value but 0 means valid.
		user.setFbTokenValid(getFbValid() != 0);

		return user;
	}

	public boolean isFbTokenValid() {
		return fbTokenValid;
	}

	public void setFbTokenValid(boolean fbTokenValid) {
		this.fbTokenValid = fbTokenValid;
	}

	public int getFbValid() {
		return fbValid;
	}

	private boolean fbTokenValid;
}
