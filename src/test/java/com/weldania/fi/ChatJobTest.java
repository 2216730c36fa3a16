/*
 * Robolectric tests of the chat flow between users on one device, talking to an in-process server
 * replacement. The send helper injects a message as if another user's app sent it by calling the
 * store's send_msg handler directly, and serverMessages reads the store's snapshot back to check
 * what the app uploaded. Tests log in either with remembered settings or through the login form,
 * wait until both friends are loaded, then move from the main screen to the friends list to the
 * chat with performClick and next. Results that arrive by polling are awaited with waitFor against
 * toasts, adapter row counts or MopsiMessageManager's unread counts.
 */
package com.weldania.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.weldania.fi.activity.ChatActivity;
import com.weldania.fi.activity.FriendsListActivity;
import com.weldania.fi.activity.LoginActivity;
import com.weldania.fi.activity.MainActivity;
import com.weldania.fi.common.util.FormatUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.FriendProfileLayout;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.models.Message;
import com.weldania.fi.service.MopsiMessageManager;
import com.weldania.fi.service.MopsiUserManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: open a chat, send, receive; two users through the server replacement. */
public class ChatJobTest extends MopsiTestBase {

	/** A message another user's app sends through the server replacement. */
	private void send(int from, int to, String text) {
		// The text goes into the JSON string unescaped, so it must not contain a double quote or a
		// backslash.
		server.getStore().handle("send_msg", JsonParser.parseString("{\"senderId\":" + from + ",\"receiverId\":" + to
				+ ",\"message\":\"" + text + "\"}").getAsJsonObject());
	}

	/** What the server replacement holds, one "from>to:text" a line. */
	private String serverMessages() {
		StringBuilder out = new StringBuilder();
		// Each stored entry becomes one line in the store's order; a message from user 1 to user 2
		// reading Bring the map gives 1>2:Bring the map.
		for (JsonElement e : server.getStore().snapshot().getAsJsonArray("messages")) {
			out.append(e.getAsJsonObject().get("from").getAsInt()).append('>').append(e.getAsJsonObject().get("to").getAsInt())
					.append(':').append(e.getAsJsonObject().get("message").getAsString()).append('\n');
		}
		return out.toString();
	}

	/** README's start as a returning user; waits for the first poll. */
	private MainActivity startAs(String user) throws Exception {
		Settings.setUsername(user);
		Settings.setPassword(user + "123");
		Settings.setRememberUser(true);
		// The GPS fix is fed before the main screen starts, so a location is already there when it
		// comes up.
		feedLocation(LocationManager.GPS_PROVIDER, 62.6010, 29.7636);
		MainActivity main = start(MainActivity.class);
		waitForFriends();
		return main;
	}

	/** Another user on the same phone: log out, then the main profile button and the login form. */
	private MainActivity switchTo(String user) throws Exception {
		MopsiUserManager.getInstance().logout();
		MainActivity main = start(MainActivity.class);
		// After logout the profile button leads to the login form, which next returns as the
		// activity started from main.
		main.findViewById(R.id.buttonProfile).performClick();
		LoginActivity login = (LoginActivity) next(main);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(user + "123");
		login.findViewById(R.id.sign_in_button).performClick();
		waitForFriends();
		return main;
	}

	private static void waitForFriends() throws Exception {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Login counts as done only when a user is logged in and exactly two friends are
				// loaded, the number each test user here has.
				return Utils.isUserLogged() && MopsiApplication.getFriendService().getFriends().size() == 2;
			}
		}));
	}

	/**
	 * Each check asks whether a toast with exactly this text was shown, for up to 40000 ms; the
	 * tests use the sender says: text notice for messages outside the open chat.
	 */
	private static boolean waitForToast(final String text) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		}, 40000);
	}

	/** The friends list, then the icon of the named friend's row. */
	private static ChatActivity openChat(MainActivity main, String friend) throws Exception {
		main.findViewById(R.id.buttonFriends).performClick();
		FriendsListActivity list = (FriendsListActivity) next(main);
		// Idling the main looper lets the list lay out its rows, which row searches among the
		// ListView's children.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		FriendProfileLayout row = row(list, friend);
		row.findViewById(R.id.buttonIcon).performClick();
		return (ChatActivity) next(list);
	}

	/**
	 * Searches only the rows laid out as children; a friend without one fails with an
	 * AssertionError rather than returning null.
	 */
	private static FriendProfileLayout row(FriendsListActivity list, String friend) {
		ListView rows = (ListView) list.findViewById(R.id.listview);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((FriendProfileLayout) rows.getChildAt(i)).getFriend().getUsername().equals(friend)) {
				return (FriendProfileLayout) rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + friend);
	}

	/** The chat as shown: "sender|text" a line. */
	private static String shown(ChatActivity chat) {
		ListView list = chat.getListView();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter with no view to reuse, so every position is read
			// even if it is not laid out; the icon button's text is the sender's username.
			View row = list.getAdapter().getView(i, null, list);
			out.append(((NetworkImageButton) row.findViewById(R.id.icon)).getText()).append('|')
					.append(((TextView) row.findViewById(R.id.message_text)).getText()).append('\n');
		}
		return out.toString();
	}

	/**
	 * The 40000 ms limit leaves room for at least one message poll; the count must match exactly.
	 */
	private static boolean waitForCount(final ChatActivity chat, final int count) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chat.getListView().getAdapter().getCount() == count;
			}
		}, 40000);
	}

	@Test
	public void openChatShowsHistoryInTimeOrderAndClearsUnread() throws Exception {
		send(2, 1, "Are you at the market?");
		Thread.sleep(1100); // the server keeps times in seconds
		send(1, 2, "Yes, by the fountain");
		Thread.sleep(1100);
		send(2, 1, "On my way");
		MainActivity main = startAs("anna");
		// The toast for the latest message shows that the first poll has stored the unread
		// messages.
		assertTrue(waitForToast("bruno says: On my way"));
		NetworkImageButton friends = (NetworkImageButton) main.findViewById(R.id.buttonFriends);
		// The badge shows 2, the two messages sent to user 1; the user's own message is not
		// counted.
		assertEquals("2", ((TextView) friends.findViewById(R.id.badgeText)).getText().toString());

		main.findViewById(R.id.buttonFriends).performClick();
		FriendsListActivity list = (FriendsListActivity) next(main);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ImageView envelope = (ImageView) row(list, "bruno").findViewById(R.id.message);
		// The envelope icon marks unread messages; after the chat opens, the same view must show
		// the plain envelope and the total unread count must be 0.
		assertEquals(R.drawable.envelope_online, shadowOf(envelope.getDrawable()).getCreatedFromResId());
		row(list, "bruno").findViewById(R.id.buttonIcon).performClick();
		ChatActivity chat = (ChatActivity) next(list);
		assertEquals("Chat with bruno", chat.getTitle().toString());
		// History brings all three messages, the user's own included, in the order they were sent.
		assertTrue(waitForCount(chat, 3));
		assertEquals("bruno|Are you at the market?\nanna|Yes, by the fountain\nbruno|On my way\n", shown(chat));
		View first = chat.getListView().getAdapter().getView(0, null, chat.getListView());
		// The date column shows a time of day as hour:minute.
		assertTrue(((TextView) first.findViewById(R.id.date_text)).getText().toString().matches("\\d{1,2}:\\d\\d"));
		assertEquals(0, MopsiMessageManager.getInstance().getUnreadMessageCount());
		assertEquals(R.drawable.envelope, shadowOf(envelope.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void twoUsersChatBothWays() throws Exception {
		MainActivity main = startAs("anna");
		ChatActivity chat = openChat(main, "bruno");
		EditText text = (EditText) chat.findViewById(R.id.text);
		text.setText("Coffee at six?");
		chat.findViewById(R.id.send).performClick();
		assertEquals("anna|Coffee at six?\n", shown(chat)); // at once, before the server answers
		View row = chat.getListView().getAdapter().getView(0, null, chat.getListView());
		String time = ((TextView) row.findViewById(R.id.date_text)).getText().toString();
		// Either the current minute or the one before is accepted, since the minute may change
		// between sending and checking.
		assertTrue(time, time.equals(FormatUtils.formatTime(System.currentTimeMillis()))
				|| time.equals(FormatUtils.formatTime(System.currentTimeMillis() - 60000)));
		// A sent message clears the input field.
		assertEquals("", text.getText().toString());

		// Text of spaces only is not sent; the list and the server both end up with just two
		// messages.
		text.setText("   ");
		chat.findViewById(R.id.send).performClick();
		Thread.sleep(1100); // typing takes a while; the server keeps times in seconds
		text.setText("Bring the map");
		// The keyboard's send action sends like the button.
		text.onEditorAction(EditorInfo.IME_ACTION_SEND); // the keyboard's send key
		assertEquals("anna|Coffee at six?\nanna|Bring the map\n", shown(chat));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return serverMessages().equals("1>2:Coffee at six?\n1>2:Bring the map\n");
			}
		}));

		// The second user on the same device gets a notice only for the latest message, then sees
		// both in the chat from history.
		main = switchTo("bruno");
		assertTrue(waitForToast("anna says: Bring the map"));
		chat = openChat(main, "anna");
		assertTrue(waitForCount(chat, 2));
		assertEquals("anna|Coffee at six?\nanna|Bring the map\n", shown(chat));
		text = (EditText) chat.findViewById(R.id.text);
		text.setText("Yes, see you there");
		chat.findViewById(R.id.send).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return serverMessages().endsWith("2>1:Yes, see you there\n");
			}
		}));

		main = switchTo("anna");
		assertTrue(waitForToast("bruno says: Yes, see you there"));
		chat = openChat(main, "bruno");
		// Back as the first user, the reply follows the two own messages and these are not
		// repeated.
		assertTrue(waitForCount(chat, 3));
		assertEquals("anna|Coffee at six?\nanna|Bring the map\nbruno|Yes, see you there\n", shown(chat));
	}

	@Test
	public void notificationsOffShowNoNoticeButKeepTheUnreadMessage() throws Exception {
		// Turning notifications off by preference must hide the toast, yet the message is still
		// stored with one unread for user 2.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.settings_notifications_key), false).commit();
		send(2, 1, "Look up!");
		startAs("anna");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MopsiMessageManager.getInstance().getUnreadMessageCount(2) == 1;
			}
		}));
		// Idling the main looper lets any pending toast appear before asserting that none was
		// shown.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.showedToast("bruno says: Look up!"));
	}

	@Test
	public void messageWhileChatOpenShowsThereReadAndUntoldOthersToasted() throws Exception {
		MainActivity main = startAs("anna");
		ChatActivity chat = openChat(main, "bruno");
		waitFor(new Callable<Boolean>() { // the empty history comes first
			public Boolean call() {
				return false;
			}
		}, 1500);
		// One message comes from the friend whose chat is open and one from another friend; only
		// the second gets a toast and stays unread.
		send(2, 1, "Look up!");
		send(3, 1, "Where are you?");
		assertTrue(waitForCount(chat, 1)); // the next poll
		assertEquals("bruno|Look up!\n", shown(chat));
		assertTrue(waitForToast("carla says: Where are you?"));
		assertFalse(ShadowToast.showedToast("bruno says: Look up!"));
		Message received = MopsiMessageManager.getInstance().getAllMessages(2).get(0);
		// The message from the open chat's friend arrives already read, so its unread count is 0
		// while the other friend's is 1.
		assertTrue(received.getRead());
		assertEquals(0, MopsiMessageManager.getInstance().getUnreadMessageCount(2));
		assertEquals(1, MopsiMessageManager.getInstance().getUnreadMessageCount(3));
		JsonArray onServer = server.getStore().snapshot().getAsJsonArray("messages");
		// The first message held by the server is marked delivered once the app has fetched it.
		assertTrue(onServer.get(0).getAsJsonObject().get("delivered").getAsBoolean());
	}
}
