/*
 * Base for preference screens, with the same theme, language and event handling as the list base.
 * The theme and saved locale are applied before super.onCreate. The activity is registered with
 * MopsiEventManager and reported to MopsiApplication only between onResume and onPause. onResume
 * reapplies the locale when the stored language differs from the one last applied.
 */
package com.weldania.fi;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.lib.R;

import java.util.Locale;

public class MopsiPreferenceActivity extends SherlockPreferenceActivity
{
	/**
	 * Language last applied by setLanguage. onResume compares it with the stored setting to detect
	 * a change.
	 */
	private Settings.LANGUAGE oldLanguage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run before super.onCreate so the preference views are built with this theme and
		// locale.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setLanguage();
		
		super.onCreate(savedInstanceState);		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		MopsiEventManager.register(this);
		
		MopsiApplication.activityResumed();
		
		if (oldLanguage != Settings.language())
		{
			setLanguage();
		}
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		MopsiEventManager.unregister(this);
		
		MopsiApplication.activityPaused();
	}

	/**
	 * Receives network unreachable notifications; nothing is done with them here.
	 * 
	 * @param event
	 *            The event that was fired.
	 */
	public void onEvent(NetworkUnreachableEvent event)
	{
	}
	
	private void setLanguage()
	{
		Resources appResources = getResources();
		DisplayMetrics dm = appResources.getDisplayMetrics();
		Configuration conf = appResources.getConfiguration();
    
		// The Configuration is changed in place, and anything but FINNISH gives English.
		if (Settings.language() == Settings.LANGUAGE.FINNISH)
		{
			conf.locale = new Locale("fi");
			appResources.updateConfiguration(conf, dm);
		}
		else
		{
			conf.locale = new Locale("en");
			appResources.updateConfiguration(conf, dm);
		}
    
		oldLanguage = Settings.language();
	}
}
