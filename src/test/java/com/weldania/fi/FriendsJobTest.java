/*
 * Drives the friends features under Robolectric against the test server's store: each test seeds
 * the store with shared positions, route flags or track points, starts the app as a returning user
 * through startAs, and then reads rendered rows, badges, map markers and camera targets. startAs
 * must come before openList, because the list only fills after the first poll has returned both
 * friends. The base class's server and the Settings values are state shared by every test here.
 * The small helpers text, badge and field read buttons, badges or private fields so the assertions
 * stay short. Each waitFor polls until a background poll, address lookup or redraw has landed.
 */
package com.weldania.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.location.LocationManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldania.fi.activity.ChatActivity;
import com.weldania.fi.activity.FriendProfileActivity;
import com.weldania.fi.activity.FriendsListActivity;
import com.weldania.fi.activity.MainActivity;
import com.weldania.fi.activity.RouteGalleryActivity;
import com.weldania.fi.activity.UserActionActivity;
import com.weldania.fi.activity.UserProfileActivity;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.FriendProfileLayout;
import com.weldania.fi.custom.FriendProfileWithoutAddressLayout;
import com.weldania.fi.custom.MeetingActionInfoView;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.models.Friend;
import com.weldania.fi.models.MopsiMarker;
import com.weldania.fi.service.MopsiActionManager;
import com.weldania.fi.service.MopsiUserManager;

import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: friends list with shared positions, a friend on the map, own profile, friends' actions. */
public class FriendsJobTest extends MopsiTestBase {
	/**
	 * Own fix used by startAs and the sort test; friend offsets, distances and camera midpoints in
	 * the assertions are all measured from this point.
	 */
	private static final double MY_LAT = 62.6010, MY_LON = 29.7636; // Market Square

	/** Another user's app sharing a position with the server replacement. */
	private void share(int userid, double lat, double lon, long minutesAgo) {
		// Builds the JSON a sharing client would send and hands it straight to the store; the
		// timestamp is in seconds, so minutesAgo 180 subtracts 10800 from the current Unix time
		// and minutesAgo 0 shares a position from this moment.
		server.getStore().handle("share_location", json("{\"userid\":" + userid + ",\"lat\":" + lat + ",\"lon\":" + lon
				+ ",\"timestamp\":" + (System.currentTimeMillis() / 1000 - 60 * minutesAgo) + "}"));
	}

	private static JsonObject json(String text) {
		// Throws if the text is not a JSON object, so a malformed literal fails the test where the
		// store is seeded instead of later inside the store.
		return JsonParser.parseString(text).getAsJsonObject();
	}

	/** README's start as a returning user (remembered credentials), with a fix or none; waits for the first poll. */
	private MainActivity startAs(String user, boolean fix) throws Exception {
		// Remembered credentials make MainActivity log in by itself on start, so no login screen
		// has to be driven here.
		Settings.setUsername(user);
		Settings.setPassword(user + "123");
		Settings.setRememberUser(true);
		// The fix is fed before the activity starts so the first poll can upload it; without it
		// the store keeps the user's earlier position, as ownProfileShowsCountsAndFollowsGps
		// checks.
		if (fix) {
			feedLocation(LocationManager.GPS_PROVIDER, MY_LAT, MY_LON);
		}
		MainActivity main = start(MainActivity.class);
		// Tests read the list and the actions bar right after this returns, so it waits until both
		// friends are loaded and the action manager is ready; returning earlier would race the
		// first poll.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MopsiApplication.getFriendService().getFriends().size() == 2 && MopsiActionManager.isInitialized();
			}
		}));
		return main;
	}

	private static String text(View parent, int id) {
		View v = parent.findViewById(id);
		// Photo, route and icon buttons are NetworkImageButtons with their own getText; any other
		// view is cast to TextView and throws ClassCastException if it is not one.
		return String.valueOf(v instanceof NetworkImageButton ? ((NetworkImageButton) v).getText() : ((TextView) v).getText());
	}

	private static String badge(View parent, int id) {
		TextView badge = (TextView) parent.findViewById(id).findViewById(R.id.badgeText);
		// A hidden badge counts as empty text, so asserting "" holds both when the badge is gone
		// and when it shows nothing.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private static FriendsListActivity openList(MainActivity main) throws Exception {
		// Only works when MainActivity is logged in and online, as
		// friendsButtonNeedsOnlineModeAndLogin shows; next returns the activity this click
		// started.
		main.findViewById(R.id.buttonFriends).performClick();
		final FriendsListActivity list = (FriendsListActivity) next(main);
		// Rows are added asynchronously; two laid-out children mean both friends are drawn, so
		// callers can read them by index.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) list.findViewById(R.id.listview)).getChildCount() == 2;
			}
		}));
		return list;
	}

	@Test
	public void friendsListShowsSharedPositionsOnlineFirstWithDistances() throws Exception {
		share(2, 62.5998, 29.7795, 180); // bruno at the railway station three hours ago, online now
		MainActivity main = startAs("anna", true);

		// The store's first user is anna; her coordinates equal the fed fix only if the first poll
		// uploaded it.
		JsonObject anna = server.getStore().snapshot().getAsJsonArray("users").get(0).getAsJsonObject();
		assertEquals(MY_LAT, anna.get("lat").getAsDouble(), 1e-9); // the poll shared my fix
		assertEquals(MY_LON, anna.get("lon").getAsDouble(), 1e-9);
		// Only bruno counts as online, since carla shared nothing and shows the age of her last
		// position instead.
		assertEquals("1", ((TextView) main.findViewById(R.id.onlineCount)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.bottom).getVisibility()); // nobody met, nothing published

		ListView rows = (ListView) openList(main).findViewById(R.id.listview);
		// Online friends sort first, so bruno is child 0 and carla child 1.
		View bruno = rows.getChildAt(0), carla = rows.getChildAt(1);
		assertEquals("bruno", text(bruno, R.id.buttonIcon));
		assertEquals(main.getString(R.string.online), text(bruno, R.id.online));
		// The distance in brackets is from my fix: whole metres below a kilometre (824 m),
		// kilometres with one decimal from there on (1.0 km).
		assertEquals("Station Road 5, Lakeside (824 m)", text(bruno, R.id.address));
		assertEquals("carla", text(carla, R.id.buttonIcon));
		assertEquals("45 min", text(carla, R.id.online)); // offline: time since her last position
		assertEquals("Science Street 7, Lakeside (1.0 km)", text(carla, R.id.address));
		assertEquals("0 photos", text(carla, R.id.buttonPhotos));
		assertEquals("0 routes", text(carla, R.id.buttonRoutes));
	}

	@Test
	public void sortRuleOnlineFirstThenAgeBucketThenDistanceThenName() throws Exception {
		// The distance part of the sort needs a valid own position, so the fed fix must register
		// before the friends are sorted.
		feedLocation(LocationManager.GPS_PROVIDER, MY_LAT, MY_LON);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Utils.getCurrentLocation().isValidLatLng();
			}
		});
		long now = System.currentTimeMillis();
		List<Friend> friends = new ArrayList<Friend>();
		friends.add(friend("eve", false, now - 10 * 60000L, 0.001));   // offline, fresh, near
		friends.add(friend("dan", true, now - 3 * 3600000L, 0.001));   // online, hours old, near
		friends.add(friend("cid", true, now - 5 * 60000L, 0.02));      // online, fresh, far
		friends.add(friend("bea", true, now - 20 * 60000L, 0.005));    // online, fresh, nearer
		friends.add(friend("abe", true, now - 30 * 60000L, 0.005));    // same distance as bea
		friends.add(friend("fay", false, now - 3 * 86400000L, 0.0));   // offline, days old
		// Traced order: abe and bea are online, fresh and 0.005 degrees north, so they tie until
		// the name; cid is online and fresh but 0.02 away; dan is online but hours old; eve is
		// offline and fresh; fay is offline and days old, last even though she stands on my
		// position.
		Collections.sort(friends);
		StringBuilder order = new StringBuilder();
		for (Friend f : friends) {
			order.append(f.getUsername()).append(' ');
		}
		assertEquals("abe bea cid dan eve fay ", order.toString());
	}

	/**
	 * Places the friend north of my position by the given degrees on the same longitude, so north
	 * alone sets the distance between them and me.
	 */
	private static Friend friend(String name, boolean online, long locationTime, double north) {
		Friend f = new Friend();
		f.setUserName(name);
		f.setOnline(online);
		f.setLocationTime(locationTime);
		f.setLatLng(new LatLng(MY_LAT + north, MY_LON));
		return f;
	}

	@Test
	public void friendsButtonNeedsOnlineModeAndLogin() throws Exception {
		// No credentials are set in this test, so the first click meets the logged-out case.
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.buttonFriends).performClick();
		assertEquals(main.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
		// With online mode off the offline message replaces the login one, and neither click
		// starts an activity.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("online_mode", false).commit();
		main.findViewById(R.id.buttonFriends).performClick();
		assertEquals(main.getString(R.string.friends_not_available_offline), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Two more polls (30 s apart): a new route gets its "new" badge, then a failed request is told. */
	@Test
	public void laterPollsMarkNewRouteThenTellFailure() throws Exception {
		MainActivity main = startAs("anna", true);
		FriendsListActivity list = openList(main);
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		// Before any route is published bruno's routes button carries no badge.
		assertEquals("", badge(rows.getChildAt(0), R.id.buttonRoutes));
		long now = System.currentTimeMillis();
		// A start flag 900000 ms back and a stop flag now with publish true give bruno one
		// published fifteen-minute route.
		server.getStore().handle("track_flag", json("{\"userid\":2,\"flag\":\"start\",\"start\":" + (now - 900000) + "}"));
		server.getStore().handle("track_flag", json("{\"userid\":2,\"flag\":\"stop\",\"end\":" + now + ",\"publish\":\"true\"}"));
		// The 40 s timeout is longer than the 30 s between polls, so at least one poll can bring
		// the route.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1 route".equals(text(rows.getChildAt(0), R.id.buttonRoutes));
			}
		}, 40000));
		// Only the friend with the new route is badged; carla's routes button stays plain.
		assertEquals(list.getString(R.string.new_item), badge(rows.getChildAt(0), R.id.buttonRoutes));
		assertEquals("", badge(rows.getChildAt(1), R.id.buttonRoutes));
		rows.getChildAt(0).findViewById(R.id.buttonRoutes).performClick(); // seen
		assertEquals(RouteGalleryActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// A fresh share changes bruno's data so the next poll redraws his row; the badge then
		// stays gone because the routes were opened.
		share(2, 62.5998, 29.7795, 0);
		assertTrue(waitFor(new Callable<Boolean>() { // the next poll redraws the list
			public Boolean call() {
				return text(rows.getChildAt(0), R.id.address).startsWith("Station Road 5");
			}
		}, 40000));
		assertEquals("", badge(rows.getChildAt(0), R.id.buttonRoutes));

		// With the server stopped the next poll fails and must show the failure toast while
		// keeping the rows already drawn.
		server.stop();
		final String failed = list.getString(R.string.friends_loading_failed);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return failed.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 40000));
		assertEquals(2, rows.getChildCount()); // the last list stays
		server = com.weldania.fi.server.MopsiServer.start(0); // for the base class's stop
	}

	@Test
	public void friendOnMapFollowsPagerAndShowLocationCycles() throws Exception {
		share(3, 62.6040, 29.7455, 10); // carla at the university park, online
		MainActivity main = startAs("anna", true);
		FriendsListActivity list = openList(main);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// Clicking carla's row opens her profile, whose pager then starts on her page, index 1 of
		// the 2 friends.
		assertEquals("carla", ((FriendProfileLayout) rows.getChildAt(1)).getFriend().getUsername());
		rows.getChildAt(1).performClick();
		final FriendProfileActivity profile = (FriendProfileActivity) next(list);
		final MopsiCustomMapFragment map = (MopsiCustomMapFragment) profile.getSupportFragmentManager().findFragmentById(R.id.map);
		final TextView label = (TextView) profile.findViewById(R.id.locationText);
		// The label changes only when the address lookup for carla's shared position has returned.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Campus Lane 2, Lakeside".equals(label.getText().toString());
			}
		}));
		ViewPager pager = (ViewPager) profile.findViewById(R.id.viewer);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());
		final GoogleMap googleMap = map.getMap();
		// friendMarker is private; reading it by reflection lets the test follow the marker object
		// that the activity swaps when the page changes.
		final MopsiMarker friendMarker = (MopsiMarker) field(profile, "friendMarker");
		Marker carla = friendMarker.getMarker();
		assertEquals("carla", carla.getTitle());
		assertEquals(62.6040, carla.getPosition().latitude, 1e-9);
		assertEquals(29.7455, carla.getPosition().longitude, 1e-9);
		// Compared with the local assertSame, that is by coordinates within a tolerance, not by
		// reference.
		assertSame(new LatLng(62.6040, 29.7455), googleMap.getCameraTarget());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(profile); // a dialog over it
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(profile);
		// Pausing and resuming must not drop carla's marker from the map.
		assertTrue(googleMap.getMarkers().contains(carla));

		pager.setCurrentItem(0); // swipe back to bruno
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Market Square 1, Lakeside".equals(label.getText().toString());
			}
		}));
		assertTrue(waitFor(new Callable<Boolean>() { // a marker made anew only with a loaded icon
			public Boolean call() {
				return googleMap.getMarkers().contains(friendMarker.getMarker());
			}
		}));
		// Swiping to bruno replaced the marker object instead of moving carla's.
		assertTrue(friendMarker.getMarker() != carla);
		Marker bruno = friendMarker.getMarker();
		assertEquals("bruno", bruno.getTitle());
		assertNotNull(bruno.getIcon().getBitmap()); // his picture
		assertEquals(62.6014, bruno.getPosition().latitude, 1e-9);
		assertEquals(2, googleMap.getMarkers().size()); // me and the one friend marker

		View showLocation = profile.findViewById(R.id.showLocation);
		// showLocation cycles the camera through my position, the friend, the midpoint of both,
		// and back to me on the fourth click.
		showLocation.performClick();
		assertSame(new LatLng(MY_LAT, MY_LON), googleMap.getCameraTarget());
		showLocation.performClick();
		assertSame(new LatLng(62.6014, 29.7640), googleMap.getCameraTarget());
		showLocation.performClick();
		// Midpoint traced: (62.6010 + 62.6014) / 2 = 62.6012 and (29.7636 + 29.7640) / 2 =
		// 29.7638.
		assertSame(new LatLng((MY_LAT + 62.6014) / 2, (MY_LON + 29.7640) / 2), googleMap.getCameraTarget());
		showLocation.performClick();
		assertSame(new LatLng(MY_LAT, MY_LON), googleMap.getCameraTarget());

		// The page is picked by its friend's name, not by child index, so the click lands on
		// bruno's icon.
		for (int i = 0; i < pager.getChildCount(); i++) { // the page's icon opens the chat
			FriendProfileWithoutAddressLayout page = (FriendProfileWithoutAddressLayout) pager.getChildAt(i);
			if (page.getFriend().getUsername().equals("bruno")) {
				page.findViewById(R.id.buttonIcon).performClick();
			}
		}
		// The chat intent carries bruno's id 2 and his name as extras.
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(2, chat.getIntExtra(ChatActivity.FRIEND_ID, -1));
		assertEquals("bruno", chat.getStringExtra(ChatActivity.FRIEND_NAME));

		Instrumentation device = InstrumentationRegistry.getInstrumentation(); // back from the chat
		// A full pause, stop, restart, start and resume cycle may rebuild the friend marker, so
		// the field is read again afterwards.
		device.callActivityOnPause(profile);
		device.callActivityOnStop(profile);
		device.callActivityOnRestart(profile);
		device.callActivityOnStart(profile);
		device.callActivityOnResume(profile);
		// Read anew after the restart, since the earlier MopsiMarker may no longer be the one on
		// the map.
		final MopsiMarker again = (MopsiMarker) field(profile, "friendMarker");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return googleMap.getMarkers().contains(again.getMarker()) && again.getMarker().getIcon().getBitmap() != null;
			}
		}));
		assertEquals("bruno", again.getMarker().getTitle());
		assertEquals(2, googleMap.getMarkers().size());

		device.callActivityOnPause(profile); // a dialog over it: my marker still follows my fix
		device.callActivityOnResume(profile);
		feedLocation(LocationManager.GPS_PROVIDER, 62.6030, 29.7700);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Marker marker : googleMap.getMarkers()) {
					// Latitude is compared exactly, as the marker is expected to carry the fed
					// value unchanged.
					if ("anna".equals(marker.getTitle()) && marker.getPosition().latitude == 62.6030) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	/** Same point, to a millimetre. */
	private static void assertSame(LatLng expected, LatLng actual) {
		// A tolerance of 1e-8 degrees absorbs rounding in derived points such as the camera
		// midpoint; longitude uses the same bound.
		assertEquals(expected.latitude, actual.latitude, 1e-8);
		assertEquals(expected.longitude, actual.longitude, 1e-8);
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class's own fields, so a field inherited from
		// a superclass throws NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void ownProfileShowsCountsAndFollowsGps() throws Exception {
		long now = System.currentTimeMillis();
		// A start two hours back and a stop one hour back with publish false give anna one
		// unpublished route, which her own profile still counts as 1 route.
		server.getStore().handle("track_flag", json("{\"userid\":1,\"flag\":\"start\",\"start\":" + (now - 7200000) + "}"));
		server.getStore().handle("track_flag", json("{\"userid\":1,\"flag\":\"stop\",\"end\":" + (now - 3600000) + ",\"publish\":\"false\"}"));
		MainActivity main = startAs("anna", false);
		JsonObject anna = server.getStore().snapshot().getAsJsonArray("users").get(0).getAsJsonObject();
		assertEquals(62.60118, anna.get("lat").getAsDouble(), 1e-9); // no fix: the poll shared no position
		main.findViewById(R.id.buttonProfile).performClick();
		UserProfileActivity profile = (UserProfileActivity) next(main);
		View me = profile.findViewById(R.id.userprofile);
		assertEquals("anna", text(me, R.id.buttonIcon));
		assertEquals("0 photos", text(me, R.id.buttonPhotos));
		assertEquals("1 route", text(me, R.id.buttonRoutes));
		final TextView label = (TextView) profile.findViewById(R.id.locationText);
		// With no fix yet the label shows the waiting text instead of a position.
		assertEquals(profile.getString(R.string.waiting_for_gps), label.getText().toString());

		final List<String> shown = new ArrayList<String>();
		// Records every text the label takes, so the coordinate form shown before the address
		// arrives is not lost to the later update.
		label.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		feedLocation(LocationManager.GPS_PROVIDER, MY_LAT, MY_LON);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "My location: Market Square 1, Lakeside".equals(label.getText().toString());
			}
		}));
		// The first text is the raw fix with five decimals, 62.6010 shown as 62.60100.
		assertEquals("My location: 62.60100, 29.76360", shown.get(0)); // the fix, before its address came
		List<Marker> markers = ((MopsiCustomMapFragment) profile.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers();
		assertEquals(1, markers.size()); // my marker, shown with the first fix
		assertEquals("anna", markers.get(0).getTitle());
		assertSame(new LatLng(MY_LAT, MY_LON), markers.get(0).getPosition());
	}

	@Test
	public void actionsBarOpensActionsAndMeetings() throws Exception {
		long now = System.currentTimeMillis(); // bruno (50 m from me) published a route that ended ten minutes ago
		// Two track points, twenty and ten minutes back, from bruno's start near me to the railway
		// station; the action later reports 0.81 km in 10 min between their addresses.
		server.getStore().handle("track_point_array", json("{\"userid\":2,\"locations\":[{\"Latitude\":62.6014,\"Longitude\":29.7640,\"Timestamp\":"
				+ (now - 1200000) + "},{\"Latitude\":62.5998,\"Longitude\":29.7795,\"Timestamp\":" + (now - 600000) + "}]}"));
		server.getStore().handle("track_flag", json("{\"userid\":2,\"flag\":\"start\",\"start\":" + (now - 1200000) + "}"));
		server.getStore().handle("track_flag", json("{\"userid\":2,\"flag\":\"stop\",\"end\":" + (now - 600000) + ",\"publish\":\"true\"}"));
		MainActivity main = startAs("anna", true);
		// The bottom bar appears once there is an action to show, unlike the first test, where
		// nothing was published.
		assertEquals(View.VISIBLE, main.findViewById(R.id.bottom).getVisibility());
		View bar = main.findViewById(R.id.action);
		assertEquals("anna", text(bar, R.id.description)); // the newest: my meeting with bruno
		bar.performClick();
		UserActionActivity actions = (UserActionActivity) next(main);
		ListView list = (ListView) actions.findViewById(R.id.listview);
		assertEquals(View.GONE, actions.findViewById(R.id.progress).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Rows are built straight from the adapter, so both can be checked without depending on
		// how many the screen lays out.
		View meeting = list.getAdapter().getView(0, null, list);
		assertTrue(meeting instanceof MeetingActionInfoView);
		assertEquals("anna and bruno met", text(meeting, R.id.description));
		// The first child of the meeting's horizontal list holds both users' icons.
		assertEquals(2, ((ViewGroup) ((HListView) meeting.findViewById(R.id.listView)).getChildAt(0)).getChildCount()); // their icons
		View route = list.getAdapter().getView(1, null, list);
		assertEquals("bruno", text(route, R.id.description));
		assertEquals("10 min", text(route, R.id.time));
		assertEquals("tracked 0.81 km in 10 min from Market Square 1, Lakeside to Station Road 5, Lakeside",
				text(route, R.id.address));
	}

	@Test
	public void actionsListOpenedBeforeTheActionsLoadShowsThemWhenTheyCome() throws Exception {
		long now = System.currentTimeMillis(); // bruno published a route
		server.getStore().handle("track_flag", json("{\"userid\":2,\"flag\":\"start\",\"start\":" + (now - 1200000) + "}"));
		server.getStore().handle("track_flag", json("{\"userid\":2,\"flag\":\"stop\",\"end\":" + (now - 600000) + ",\"publish\":\"true\"}"));
		// The activity is opened before anyone logs in, so it has no actions yet; logging in
		// afterwards must fill the list that is already showing.
		final ListView actions = (ListView) start(UserActionActivity.class).findViewById(R.id.listview);
		MopsiUserManager.getInstance().login("anna", "anna123");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return actions.getChildCount() > 0;
			}
		}));
	}
}
