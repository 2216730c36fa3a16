/*
 * Drives the login screen through the app's own views, against the server replacement that
 * MopsiTestBase starts for each test. Each result is checked in three places: the main screen's
 * profile button, the static login state read through Utils and Settings, and the user record in
 * the server's store snapshot. Each flow starts with openLogin or start, which leave the
 * MainActivity in the main field for profileShows and later clicks to act on. The polling helpers
 * pump the main looper through waitFor for up to thirty seconds, because login and logout answers
 * arrive asynchronously.
 */
package com.weldania.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weldania.fi.activity.LoginActivity;
import com.weldania.fi.activity.MainActivity;
import com.weldania.fi.activity.UserProfileActivity;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.server.MopsiServer;
import com.weldania.fi.service.MopsiLocationService;
import com.weldania.fi.service.MopsiUserManager;

import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: log in, register, Facebook sign-in, offline login, log out and exit, from the main screen. */
public class LoginJobsTest extends MopsiTestBase {

	/**
	 * Set by openLogin or by a test's own start call; profileShows and the tests' later clicks
	 * read it, so it must be assigned before either runs.
	 */
	private MainActivity main;

	/**
	 * Starts a fresh main screen and then follows the activity its profile button started; the
	 * cast holds while no user is logged in, since the button then opens the login screen.
	 */
	private LoginActivity openLogin() {
		main = start(MainActivity.class);
		main.findViewById(R.id.buttonProfile).performClick();
		return (LoginActivity) next(main);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Picks an action-bar item as a user would (ActionBarSherlock: see build-recipe §8 item 8). */
	static void selectMenuItem(Activity screen, int itemId) {
		// The PopupMenu only supplies an empty Menu; the activity's onCreatePanelMenu fills it
		// with its own options items, so findItem can then find the requested id.
		Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Hands the found item to the activity's selection handler, as a tap on the action bar
		// would.
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
	}

	/**
	 * Polls the profile button's label for up to 30000 ms and returns false instead of failing
	 * when it never matches, so callers wrap it in assertTrue.
	 */
	private boolean profileShows(final String text) throws Exception {
		final NetworkImageButton profile = (NetworkImageButton) main.findViewById(R.id.buttonProfile);
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(profile.getText().toString());
			}
		}, 30000);
	}

	/**
	 * Each poll compares only the latest toast, so earlier toasts are ignored and a matching toast
	 * already replaced by another is missed.
	 */
	private boolean toastIs(final String text) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000);
	}

	/**
	 * Scans the users array of a new store snapshot by username on every call, so it sees the
	 * server's current state; returns null when no record matches.
	 */
	private JsonObject serverUser(String name) {
		for (JsonElement u : server.getStore().snapshot().getAsJsonArray("users")) {
			if (name.equals(u.getAsJsonObject().get("username").getAsString())) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Reads the user's record again on every poll, so it turns true once the server has handled
	 * the logout request and cleared the online flag.
	 */
	private boolean loggedOutOnServer(final String name) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !serverUser(name).get("online").getAsBoolean();
			}
		}, 30000);
	}

	/**
	 * getCreatedFromResId gives the drawable resource the icon was built from, which the tests
	 * compare with ids such as menu_friends and menu_friends_gray.
	 */
	private static int iconOf(Activity screen, int buttonId) {
		ImageView icon = (ImageView) screen.findViewById(buttonId).findViewById(R.id.btnIcon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void logsInFromTheProfileButton() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.username, "anna");
		type(login, R.id.password, "anna123");
		login.findViewById(R.id.sign_in_button).performClick();

		// The login screen closes right after the click, but the values that come from the
		// server's answer are checked only after profileShows has seen the name.
		assertTrue(login.isFinishing());
		assertTrue(profileShows("anna"));
		assertEquals(1, Utils.getLoginUser().getUserid());
		assertTrue(Settings.rememberUser());
		assertTrue(Settings.userIsConfirmed());
		assertEquals("anna123", Settings.password());
		assertEquals(View.VISIBLE, main.findViewById(R.id.onlineCount).getVisibility());
		assertEquals(R.drawable.menu_friends, iconOf(main, R.id.buttonFriends));
		assertTrue(serverUser("anna").get("online").getAsBoolean());
		// The user's icon arrives after the login itself, so it needs a wait of its own.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MopsiUserManager.getInstance().getIcon() != null;
			}
		}, 30000));
	}

	@Test
	public void wrongPasswordByKeyboardActionFailsAndEmptyFieldsSendNothing() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.username, "");
		type(login, R.id.password, "");
		login.findViewById(R.id.sign_in_button).performClick();
		// With both fields empty, the click only sets errors. Once a username is typed, its error
		// clears while the password error stays, and the screen remains open.
		String required = login.getString(R.string.error_field_required);
		assertEquals(required, ((EditText) login.findViewById(R.id.username)).getError());
		assertEquals(required, ((EditText) login.findViewById(R.id.password)).getError());
		type(login, R.id.username, "anna");
		login.findViewById(R.id.sign_in_button).performClick();
		assertNull(((EditText) login.findViewById(R.id.username)).getError());
		assertEquals(required, ((EditText) login.findViewById(R.id.password)).getError());
		assertFalse(login.isFinishing());

		type(login, R.id.password, "wrong");
		((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_NULL);
		assertTrue(login.isFinishing());
		assertTrue(toastIs(main.getString(R.string.login_failed, main.getString(R.string.user_or_pass_is_wrong))));
		assertEquals(-1, Utils.getLoginUser().getUserid());
		assertFalse(Settings.userIsConfirmed());
		assertTrue(profileShows(main.getString(R.string.main_button_login)));

		// The port is kept so that the server can come back at the same address the app uses.
		int port = server.getPort();
		server.stop(); // the server cannot be reached: the failure is shown
		main.findViewById(R.id.buttonProfile).performClick();
		login = (LoginActivity) next(main);
		type(login, R.id.username, "anna");
		type(login, R.id.password, "anna123");
		login.findViewById(R.id.sign_in_button).performClick();
		assertTrue(toastIs(main.getString(R.string.action_failed_with_network)));
		// Restarted so that the teardown in MopsiTestBase has a running server to stop, as after
		// every other test.
		server = MopsiServer.start(port);
	}

	@Test
	public void registersANewUserWhoLogsInAgainAfterLogout() throws Exception {
		LoginActivity login = openLogin();
		// Switching to register mode shows the register info in place of the login info.
		selectMenuItem(login, R.id.action_register);
		assertEquals(View.VISIBLE, login.findViewById(R.id.register_info).getVisibility());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.login_info).getVisibility());
		type(login, R.id.username, "erik");
		type(login, R.id.password, "erik123");
		type(login, R.id.email, "erik@example.org");
		((CheckBox) login.findViewById(R.id.age)).setChecked(true);
		// In register mode the sign-in button leaves the screen open; only register_button sends
		// the registration.
		login.findViewById(R.id.sign_in_button).performClick();
		assertFalse(login.isFinishing());
		login.findViewById(R.id.register_button).performClick();

		assertTrue(profileShows("erik"));
		JsonObject erik = serverUser("erik");
		// The id the server gave the new user must match the app's logged-in user id.
		assertEquals(5, erik.get("id").getAsInt());
		assertEquals(5, Utils.getLoginUser().getUserid());
		assertTrue(Settings.rememberUser());

		main.findViewById(R.id.buttonProfile).performClick();
		Activity profile = next(main);
		// With no tracking running, logout closes the profile screen at once; compare the tracking
		// case below, where a dialog comes first.
		selectMenuItem(profile, R.id.action_logout);
		assertTrue(profile.isFinishing());
		assertTrue(loggedOutOnServer("erik"));

		login = openLogin();
		// After logout the login screen is prefilled with the last username, so only the password
		// is typed.
		assertEquals("erik", ((EditText) login.findViewById(R.id.username)).getText().toString());
		type(login, R.id.password, "erik123");
		login.findViewById(R.id.sign_in_button).performClick();
		assertTrue(profileShows("erik"));
		assertTrue(serverUser("erik").get("online").getAsBoolean());
	}

	@Test
	public void registerNeedsEmailAgeAndAFreeName() throws Exception {
		LoginActivity login = openLogin();
		selectMenuItem(login, R.id.action_register);
		type(login, R.id.username, "bruno");
		type(login, R.id.password, "other1");
		// The first press has neither an email nor the age box checked: the email field gets the
		// required error and a toast states the age requirement.
		login.findViewById(R.id.register_button).performClick();
		assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.email)).getError());
		assertEquals(login.getString(R.string.register_failed_with_age), ShadowToast.getTextOfLatestToast());
		type(login, R.id.email, "b@example.org");
		// With the email filled in but age still unchecked, the screen stays open.
		login.findViewById(R.id.register_button).performClick();
		assertFalse(login.isFinishing());
		// The user count is taken before the final press, to show that the refused registration
		// added no record.
		int users = server.getStore().snapshot().getAsJsonArray("users").size();

		((CheckBox) login.findViewById(R.id.age)).setChecked(true);
		login.findViewById(R.id.register_button).performClick();
		assertTrue(login.isFinishing());
		// The name bruno is already taken on the server, so the server's message appears inside
		// the register_failed text once the screen has closed.
		assertTrue(toastIs(main.getString(R.string.register_failed, "username already exists")));
		assertEquals(users, server.getStore().snapshot().getAsJsonArray("users").size());
		assertEquals(-1, Utils.getLoginUser().getUserid());
		assertFalse(Settings.rememberUser());
	}

	@Test
	public void facebookSignInLogsInTheAccountOrIsCancelled() throws Exception {
		LoginActivity login = openLogin();
		// The first click runs with no facebook.stub properties set.
		login.findViewById(R.id.connect_facebook_button).performClick();
		// A condition that never holds just pumps the main looper for 500 ms, and its false result
		// is ignored. Afterwards the user must still be logged out and the screen still open.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 500);
		assertEquals(-1, Utils.getLoginUser().getUserid());
		assertFalse(Settings.rememberUserFb());
		assertFalse(login.isFinishing());

		// These properties are set only around the second click and cleared in finally, so later
		// tests run without them even if an assertion fails.
		System.setProperty("facebook.stub.id", "100200");
		System.setProperty("facebook.stub.name", "Fiona Field");
		System.setProperty("facebook.stub.username", "fiona");
		System.setProperty("facebook.stub.email", "fiona@example.org");
		try {
			login.findViewById(R.id.connect_facebook_button).performClick();
			assertTrue(profileShows("fiona"));
		} finally {
			System.clearProperty("facebook.stub.id");
			System.clearProperty("facebook.stub.name");
			System.clearProperty("facebook.stub.username");
			System.clearProperty("facebook.stub.email");
		}
		assertTrue(login.isFinishing());
		// A Facebook login sets the Facebook remember flag, not the one for username and password.
		assertTrue(Settings.rememberUserFb());
		assertFalse(Settings.rememberUser());
		assertTrue(Settings.facebookConfirmed());
		// The app's user id must be the id the server holds for the Facebook account.
		assertEquals(serverUser("fiona").get("id").getAsInt(), Utils.getLoginUser().getUserid());
	}

	@Test
	public void offlineLoginUsesWhatAnOnlineLoginStored() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.username, "anna");
		type(login, R.id.password, "anna123");
		login.findViewById(R.id.sign_in_button).performClick();
		assertTrue(profileShows("anna"));
		// the process ends: the logged-in user goes, the stored settings stay
		MopsiUserManager.getInstance().reset();

		// Turns off online mode before the next start. The main screen then shows the offline data
		// label and logs anna in from the settings the online login stored.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.settings_online_mode_key), false).commit();
		main = start(MainActivity.class);
		assertTrue(profileShows(main.getString(R.string.main_button_offline_data)));
		assertEquals(main.getString(R.string.no_connection_login_as, "anna"), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Utils.getLoginUser().getUserid());
		// After an offline login, the profile button starts UploadingActivity rather than the
		// login screen.
		main.findViewById(R.id.buttonProfile).performClick();
		assertEquals("com.weldania.fi.activity.UploadingActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		MopsiUserManager.getInstance().logout();
		main.findViewById(R.id.buttonProfile).performClick();
		login = (LoginActivity) next(main);
		// carla never logged in online, so nothing is stored for her: the offline login fails with
		// her name in the toast and the user id stays -1.
		type(login, R.id.username, "carla");
		type(login, R.id.password, "carla123");
		login.findViewById(R.id.sign_in_button).performClick();
		assertEquals(main.getString(R.string.login_failed, "carla"), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, Utils.getLoginUser().getUserid());
	}

	@Test
	public void logoutWhileTrackingStopsTheRouteAsTheShareModeSays() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.username, "anna");
		type(login, R.id.password, "anna123");
		login.findViewById(R.id.sign_in_button).performClick();
		assertTrue(profileShows("anna"));
		// Share mode NO, together with running tracking, makes logout ask before ending.
		Settings.setShareRoutesMode(Settings.SHAREMODE.NO);
		MopsiApplication.getTrackingService().startTracking();

		main.findViewById(R.id.buttonProfile).performClick();
		Activity profile = next(main);
		selectMenuItem(profile, R.id.action_logout);
		// The profile screen stays open while the dialog waits for a choice.
		assertFalse(profile.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem(0) picks the dialog's first choice, and idling the main looper lets the
		// logout it starts run to its end.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(MopsiApplication.getTrackingService().isTracking());
		assertTrue(profile.isFinishing());
		assertEquals(-1, Utils.getLoginUser().getUserid());
		assertFalse(Settings.rememberUser());
		// Logout clears the remembered flag and the stored password, not just the session.
		assertEquals("", Settings.password());
		assertTrue(loggedOutOnServer("anna"));
		// Pausing and resuming main makes it update its buttons for the logged-out state, which
		// the last three assertions check.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		assertTrue(profileShows(main.getString(R.string.main_button_login)));
		assertEquals(R.drawable.menu_friends_gray, iconOf(main, R.id.buttonFriends));
		assertEquals(View.GONE, main.findViewById(R.id.bottom).getVisibility());
	}

	@Test
	public void backTwiceOnTheMainScreenStopsTrackingAndExits() throws Exception {
		main = start(MainActivity.class);
		// The same key event is reused for every press; only the time between presses changes the
		// outcome.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed without exiting and, with no tracking yet, shows the no-data
		// warning.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.press_again_to_exit_application_no_data), ShadowToast.getTextOfLatestToast());
		MopsiApplication.getTrackingService().startTracking();
		Thread.sleep(2100);
		// a press more than two seconds later only warns again
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// With tracking now running, the warning changes to its tracking wording.
		assertEquals(main.getString(R.string.press_again_to_exit_application_tracking), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertFalse(MopsiApplication.isExited());

		// This press follows the previous one at once, inside the window, so the app exits:
		// tracking stops, the exit flag is set and the user manager is back at first-time login.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(main.isFinishing());
		assertFalse(MopsiApplication.getTrackingService().isTracking());
		assertTrue(MopsiApplication.isExited());
		assertTrue(MopsiUserManager.getInstance().isFirstTimeLogin());
		// Exiting must stop the location service and unbind every connection owned by
		// MopsiApplication.
		assertEquals(MopsiLocationService.class.getName(), shadowOf((Application) app()).getNextStoppedService().getComponent().getClassName());
		for (ServiceConnection bound : shadowOf((Application) app()).getBoundServiceConnections()) {
			assertNotEquals(MopsiApplication.class, bound.getClass().getEnclosingClass()); // else stopping ends none
		}
		// The request manager must be stopped too.
		assertFalse(MopsiApplication.getActivitySpiceManager().isStarted());
	}
}
