/*
 * Starts the main screen twice. The first start has no stored credentials, so the screen stays
 * logged out. Before the second start, a username, password and remember flag go into Settings,
 * and the screen then logs in by itself. The login is checked through the profile label, the
 * online friends count and the friends icon, each awaited through waitFor.
 */
package com.weldania.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.fi.activity.MainActivity;
import com.weldania.fi.custom.NetworkImageButton;

import java.util.concurrent.Callable;

import org.junit.Test;

public class MainScreenTest extends MopsiTestBase {

	@Test
	public void startsLoggedOutThenLogsInWithRememberedCredentials() throws Exception {
		MainActivity main = start(MainActivity.class);
		final NetworkImageButton profile = (NetworkImageButton) main.findViewById(R.id.buttonProfile);
		// While logged out, the profile button shows the login label and the online count is
		// hidden.
		assertEquals(main.getString(R.string.main_button_login), profile.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.onlineCount).getVisibility());
		assertEquals(main.getString(R.string.main_button_guide),
				((NetworkImageButton) main.findViewById(R.id.buttonGuide)).getText().toString());
		main.finish();

		// Stored before the second start so that its startup finds remembered credentials.
		Settings.setUsername("anna");
		Settings.setPassword("anna123");
		Settings.setRememberUser(true);
		final MainActivity again = start(MainActivity.class);
		final NetworkImageButton profileAgain = (NetworkImageButton) again.findViewById(R.id.buttonProfile);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "anna".equals(profileAgain.getText().toString());
			}
		}));
		// anna's friends in the server's data: bruno shared a position minutes ago, carla long ago
		final TextView online = (TextView) again.findViewById(R.id.onlineCount);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(online.getText().toString());
			}
		}));
		assertEquals(View.VISIBLE, online.getVisibility());
		ImageView friendsIcon = (ImageView) again.findViewById(R.id.buttonFriends).findViewById(R.id.btnIcon);
		// Once logged in, the friends icon is the coloured menu_friends; after a logout it turns
		// gray.
		assertEquals(R.drawable.menu_friends, shadowOf(friendsIcon.getDrawable()).getCreatedFromResId());
	}
}
