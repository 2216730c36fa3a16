package com.weldania.fi.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.weldania.fi.MopsiActivity;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.lib.R;

/**
 * Says what the app is and shows its version.
 */
public class AboutActivity extends MopsiActivity {

	private TextView aboutTextView;
	private TextView versionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		aboutTextView = (TextView) findViewById(R.id.about_text);
		versionTextView = (TextView) findViewById(R.id.about_version);
	}

	/**
	 * The texts are set here, so a language changed meanwhile applies.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		aboutTextView.setText(R.string.about_text);
		versionTextView.setText(getString(R.string.about_version, MopsiApplication.getAppVersion(this)));

		setTitle(R.string.title_activity_about);
	}
}
