package com.weldania.fi;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.fi.activity.MainActivity;
import com.weldania.fi.custom.NetworkImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the server replacement on the port mopsi.service.url names, then the app as Android
 * starts it (the Application from the manifest, then the launcher activity) with a GPS fix fed to the
 * device. Prints what the main screen shows and writes its picture. Run: mvn -B -ntp test -Dtest=MopsiStart
 * (-Dmopsi.user=NAME -Dmopsi.password=PASSWORD signs in with remembered credentials, as a returning user).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MopsiStart extends MopsiTestBase {
	private static final int[] BUTTONS = { R.id.buttonProfile, R.id.buttonCamera, R.id.buttonSettings,
			R.id.buttonFriends, R.id.buttonTracking, R.id.buttonGuide, R.id.uploadButton };

	@Test
	public void start() throws Exception {
		// Loads the native graphics, with the classes its buffer calls look up, on the main thread before any
		// image is decoded on a request thread.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		System.out.println("server replacement at " + server.getUrl());
		if (System.getProperty("mopsi.user") != null) {
			Settings.setUsername(System.getProperty("mopsi.user"));
			Settings.setPassword(System.getProperty("mopsi.password", ""));
			Settings.setRememberUser(true);
		}
		feedLocation(LocationManager.GPS_PROVIDER, 62.6010, 29.7636);
		final MainActivity main = start(MainActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.getProperty("mopsi.user") == null || com.weldania.fi.common.util.Utils.isUserLogged();
			}
		});
		final ImageView profileIcon = (ImageView) main.findViewById(R.id.buttonProfile).findViewById(R.id.btnIcon);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.getProperty("mopsi.user") == null || "picture".equals(iconName(main, profileIcon));
			}
		}, 5000);
		View root = main.getWindow().getDecorView();
		for (int id : BUTTONS) {
			NetworkImageButton button = (NetworkImageButton) main.findViewById(id);
			System.out.println(main.getResources().getResourceEntryName(id) + ": \"" + button.getText() + "\" icon="
					+ iconName(main, (ImageView) button.findViewById(R.id.btnIcon)) + " badge=\""
					+ ((TextView) button.findViewById(R.id.badgeText)).getText() + "\" "
					+ (button.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		}
		TextView online = (TextView) main.findViewById(R.id.onlineCount);
		System.out.println("online friends: " + (online.getVisibility() == View.VISIBLE ? online.getText() : "hidden"));
		System.out.println("bottom bar: " + (main.findViewById(R.id.bottom).getVisibility() == View.VISIBLE ? "shown" : "hidden"));

		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/main-screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("main screen picture: " + file);
	}

	private static String iconName(MainActivity main, ImageView icon) {
		Drawable drawable = icon.getDrawable();
		if (drawable == null) {
			return "none";
		}
		int id = shadowOf(drawable).getCreatedFromResId();
		return id > 0 ? main.getResources().getResourceEntryName(id) : "picture";
	}
}
