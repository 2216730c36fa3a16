/*
 * Base for list screens that applies the light theme with a dark action bar and the user's saved
 * language before the activity is created, then keeps that language in step across resumes. While
 * resumed, it is registered with MopsiEventManager and reports resume and pause to
 * MopsiApplication. Unregistering in onPause keeps those calls paired. setLanguage records the
 * language it applied, so onResume can tell when the setting changed while the screen was hidden.
 */
package com.weldania.fi;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.lib.R;

import java.util.Locale;

/**
 * Base class for all the list activities to have a common
 * functionality. (e.g. event management).
 */
public class MopsiListActivity extends SherlockListActivity
{

   /**
    * Language applied by the last setLanguage call. It is null until onCreate runs it.
    */
   private Settings.LANGUAGE oldLanguage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		// Theme and locale are set before super.onCreate so that views built afterwards use them.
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
		
		// Reapplies the locale only when the stored setting differs from the one last applied, for
		// example after a change made on another screen. Only resources looked up afterwards use
		// the new locale.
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
	
  @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding any items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}
	
	private void setLanguage()
	{
		Resources appResources = getResources();
		DisplayMetrics dm = appResources.getDisplayMetrics();
		// The Configuration returned by the resources is changed in place and then pushed back
		// with updateConfiguration.
		Configuration conf = appResources.getConfiguration();
    
		// Any language other than FINNISH falls back to English.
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
