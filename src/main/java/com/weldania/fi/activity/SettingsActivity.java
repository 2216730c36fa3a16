/*
 * Builds the settings screen from an XML preference resource and keeps it in step with the
 * Settings store. setupContent finds every preference, attaches one shared change listener and
 * seeds each shown value and summary from Settings, not from what the framework stored. The
 * listener branches on the preference key, turns the chosen display string into the matching
 * Settings enum by comparing it with localized strings, and updates the summary. The tracking
 * delay is checked and normalized before it is stored. A tap on the Facebook connect entry is
 * handled in onPreferenceTreeClick, which opens a browser for logged-in users who have no Facebook
 * name yet.
 */
package com.weldania.fi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.weldania.fi.Constants;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.MopsiPreferenceActivity;
import com.weldania.fi.Settings;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.StringUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.OnLineModeChangedEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.User;
import com.weldania.fi.service.MopsiUserManager;

public class SettingsActivity extends MopsiPreferenceActivity
{	
	/**
	 * References found in setupContent; the change listener rewrites their summaries and values
	 * directly.
	 */
	private ListPreference languageListPreference;
	private CheckBoxPreference onlineModeSwitchPreference;
    private CheckBoxPreference storePhotoSwitchPreference;
    private CheckBoxPreference notificationsSwitchPreference;
	private ListPreference sharePhotoListPreference;
	private ListPreference shareRouteListPreference;
	private ListPreference mapTypeListPreference;
	private EditTextPreference trackingDelayEditTextPreference;
	private Preference connectFacebookPreference;
	private SharedPreferences sharedPreferences;
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupContent();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitle(R.string.settings_title);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}	
		
	
	/**
	 * One listener for every preference, dispatched on its key. Returning true lets the framework
	 * persist newValue; returning false, as for the tracking delay, stops that, so the branch must
	 * store the value itself.
	 */
	private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			String key = preference.getKey();
			if (key.equals(getString(R.string.settings_language_key))) 
			{
				// List values are compared with resource strings, so the list entry values in the
				// XML must equal these localized strings or the choice falls through to the
				// default branch.
				languageListPreference.setSummary((String) newValue);
				languageListPreference.setValue((String) newValue);
				
				String val = (String)newValue;
				// Any value other than the Finnish label selects English.
				if (val.equals(ResourceUtils.getString(R.string.settings_language_finnish)))
					Settings.setLanguage(Settings.LANGUAGE.FINNISH);
				else
					Settings.setLanguage(Settings.LANGUAGE.ENGLISH);
			}
			else if (key.equals(getString(R.string.settings_share_connect_key)))
			{
				// handled in onPreferenceTreeClick
			}
			else if (key.equals(getString(R.string.settings_online_mode_key)))
			{					
				// saved before the event, so the uploads it restarts see the new mode
				PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putBoolean(key, (Boolean) newValue).commit();
				// The event carries the inverse of the checkbox: checking it (true) posts false.
				MopsiEventManager.postEvent(new OnLineModeChangedEvent(!(Boolean) newValue));
			}
			else if (key.equals(getString(R.string.settings_share_photos_key))) 
			{							
				sharePhotoListPreference.setSummary((String) newValue);
				sharePhotoListPreference.setValue((String) newValue);
				
				String val = (String)newValue;
				// Anything that is neither the "no" nor the "facebook" label means ask always.
				if (val.equals(ResourceUtils.getString(R.string.no)))
					Settings.setSharePhotosMode(Settings.SHAREMODE.NO);
				else if (val.equals(ResourceUtils.getString(R.string.facebook)))
					Settings.setSharePhotosMode(Settings.SHAREMODE.FACEBOOK);
				else
					Settings.setSharePhotosMode(Settings.SHAREMODE.ASK_ALWAYS);
			} 
			else if (key.equals(getString(R.string.settings_map_type_key))) 
			{							
				mapTypeListPreference.setSummary((String) newValue);
				mapTypeListPreference.setValue((String) newValue);
				
				String val = (String)newValue;
				// Anything not matching standard, sitellite or terrain selects hybrid.
				if (val.equals(ResourceUtils.getString(R.string.standard)))
					Settings.setMapType(Settings.MAPTYPE.STANDARD);
				else if (val.equals(ResourceUtils.getString(R.string.sitellite)))
					Settings.setMapType(Settings.MAPTYPE.SITELLITE);
				else if (val.equals(ResourceUtils.getString(R.string.terrain)))
					Settings.setMapType(Settings.MAPTYPE.TERRAIN);
				else
					Settings.setMapType(Settings.MAPTYPE.HYBRID);
			}
			else if (key.equals(getString(R.string.settings_share_routes_key))) 
			{				
				shareRouteListPreference.setSummary((String) newValue);
				shareRouteListPreference.setValue((String) newValue);
				
				String val = (String)newValue;
				if (val.equals(ResourceUtils.getString(R.string.no)))
					Settings.setShareRoutesMode(Settings.SHAREMODE.NO);
				else if (val.equals(ResourceUtils.getString(R.string.facebook)))
					Settings.setShareRoutesMode(Settings.SHAREMODE.FACEBOOK);
				else
					Settings.setShareRoutesMode(Settings.SHAREMODE.ASK_ALWAYS);	
			}
			else if (key.equals(getString(R.string.settings_tracking_delay_key)))
			{
				// Falls back to 2 seconds when the text is not all digits, when parsing throws
				// (digits too long for an int, such as "99999999999"), or when the result is
				// negative; "15" stays 15, "abc" becomes 2.
				int value = 2;
				try
				{
					String val = newValue.toString();
					if (StringUtils.hasOnlyDigits(val))
					{
						value = Integer.parseInt(val);
						if (value < 0)
							value = 2;
					}
				}
				catch (Exception e)
				{}
				
				// Summary shows the accepted number with a seconds suffix, for example "15s".
				trackingDelayEditTextPreference.setSummary(value + "s");
				trackingDelayEditTextPreference.setText(String.valueOf(value));
				// Blocks the framework from saving the raw input; setText on the
				// EditTextPreference has already persisted the normalized value.
				return false;
			}
			
			// Every other key, including the online mode, notification and store-photo checkboxes,
			// is accepted and stored by the framework.
			return true;
		}
	};
	
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		String key = preference.getKey();
		// Only the connect entry is handled here; returning true consumes the click, false leaves
		// default handling to the framework.
		if (key.equals(getString(R.string.settings_share_connect_key))) 
		{
			User loginUser = MopsiUserManager.getInstance().loginUser();
			// The browser opens only for a logged-in user whose Facebook name is null or blank; a
			// user already connected falls through to false.
			if (loginUser.getUserid() != Constants.USER_NOT_LOGGED)
			{
				if (loginUser.getFbName() == null || loginUser.getFbName().trim().length() == 0)
				{
					String connectLink = "https://maps.example/mopsi/facebook/mobileVerify.php?id="+loginUser.getUserid()+"&pass="+loginUser.getPassword(); 
					// ACTION_VIEW hands the verification page for this user id to whatever app
					// handles web links.
					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(connectLink));
		            startActivity(myIntent);
		            return true;
				}
			}
		}
		
		return false;
	}
	
	
	private void setupContent()
	{
		// Must run before the findPreference calls below, which otherwise return null.
		addPreferencesFromResource(R.xml.preferences);
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		languageListPreference = (ListPreference) findPreference(getString(R.string.settings_language_key));
		languageListPreference.setOnPreferenceChangeListener(preferenceChangeListener);
		
		sharePhotoListPreference = (ListPreference) findPreference(getString(R.string.settings_share_photos_key));
		sharePhotoListPreference.setOnPreferenceChangeListener(preferenceChangeListener);
		
		shareRouteListPreference = (ListPreference) findPreference(getString(R.string.settings_share_routes_key));
		shareRouteListPreference.setOnPreferenceChangeListener(preferenceChangeListener);
		
		mapTypeListPreference = (ListPreference) findPreference(getString(R.string.settings_map_type_key));
		mapTypeListPreference.setOnPreferenceChangeListener(preferenceChangeListener);
		
		trackingDelayEditTextPreference = (EditTextPreference) findPreference(getString(R.string.settings_tracking_delay_key));
		trackingDelayEditTextPreference.setOnPreferenceChangeListener(preferenceChangeListener);
		
		onlineModeSwitchPreference = (CheckBoxPreference) findPreference(getString(R.string.settings_online_mode_key));
		onlineModeSwitchPreference.setOnPreferenceChangeListener(preferenceChangeListener);	
		
		notificationsSwitchPreference = (CheckBoxPreference) findPreference(getString(R.string.settings_notifications_key));
		notificationsSwitchPreference.setOnPreferenceChangeListener(preferenceChangeListener);
		
		connectFacebookPreference = findPreference(getString(R.string.settings_share_connect_key));
		connectFacebookPreference.setOnPreferenceChangeListener(preferenceChangeListener);				
		
		storePhotoSwitchPreference = (CheckBoxPreference) findPreference(getString(R.string.settings_store_photo_to_phone_key));
		storePhotoSwitchPreference.setOnPreferenceChangeListener(preferenceChangeListener);		
		
		// Checkbox states come from Settings, overriding whatever the framework restored for these
		// keys.
		onlineModeSwitchPreference.setChecked(Settings.isOnlineMode());
		notificationsSwitchPreference.setChecked(Settings.enableNotifications());
		
		// Any language other than English is shown as Finnish.
		Settings.LANGUAGE lang = Settings.language();
		if (lang == Settings.LANGUAGE.ENGLISH)
		{
			languageListPreference.setSummary(R.string.settings_language_english);
			languageListPreference.setValue(ResourceUtils.getString(R.string.settings_language_english));
		}
		else
		{
			languageListPreference.setSummary(R.string.settings_language_finnish);
			languageListPreference.setValue(ResourceUtils.getString(R.string.settings_language_finnish));
		}
		
		// Photo sharing mode: NO and ASK_ALWAYS have their own labels, every other mode is shown
		// as Facebook.
		Settings.SHAREMODE sharemode = Settings.sharePhotosMode();
		if (sharemode == Settings.SHAREMODE.NO)
		{
			sharePhotoListPreference.setSummary(R.string.no);
			sharePhotoListPreference.setValue(ResourceUtils.getString(R.string.no));
		}
		else if (sharemode == Settings.SHAREMODE.ASK_ALWAYS)
		{
			sharePhotoListPreference.setSummary(R.string.settings_share_always_ask);
			sharePhotoListPreference.setValue(ResourceUtils.getString(R.string.settings_share_always_ask));
		}
		else
		{
			sharePhotoListPreference.setSummary(R.string.facebook);
			sharePhotoListPreference.setValue(ResourceUtils.getString(R.string.facebook));
		}
		
		// Same mapping for routes, reusing the local variable.
		sharemode = Settings.shareRoutesMode();
		if (sharemode == Settings.SHAREMODE.NO)
		{
			shareRouteListPreference.setSummary(R.string.no);
			shareRouteListPreference.setValue(ResourceUtils.getString(R.string.no));
		}
		else if (sharemode == Settings.SHAREMODE.ASK_ALWAYS)
		{
			shareRouteListPreference.setSummary(R.string.settings_share_always_ask);
			shareRouteListPreference.setValue(ResourceUtils.getString(R.string.settings_share_always_ask));
		}
		else
		{
			shareRouteListPreference.setSummary(R.string.facebook);
			shareRouteListPreference.setValue(ResourceUtils.getString(R.string.facebook));
		}
		
		// Shown as stored, so a delay of "2" displays as "2s".
		String delay = Settings.trackingDelay();
		trackingDelayEditTextPreference.setSummary(delay + "s");
		trackingDelayEditTextPreference.setText(delay);
		
		// Map type labels mirror the listener: standard, sitellite and terrain are matched,
		// everything else shows hybrid.
		Settings.MAPTYPE mt = Settings.getMapType();
		if (mt == Settings.MAPTYPE.STANDARD)
		{
			mapTypeListPreference.setSummary(R.string.standard);
			mapTypeListPreference.setValue(ResourceUtils.getString(R.string.standard));
		}
		else if (mt == Settings.MAPTYPE.SITELLITE)
		{
			mapTypeListPreference.setSummary(R.string.sitellite);
			mapTypeListPreference.setValue(ResourceUtils.getString(R.string.sitellite));
		}
		else if (mt == Settings.MAPTYPE.TERRAIN)
		{
			mapTypeListPreference.setSummary(R.string.terrain);
			mapTypeListPreference.setValue(ResourceUtils.getString(R.string.terrain));
		}
		else
		{
			mapTypeListPreference.setSummary(R.string.hybrid);
			mapTypeListPreference.setValue(ResourceUtils.getString(R.string.hybrid));
		}
		
		// The summary shows the Facebook name only for a logged-in user with a non-empty name;
		// otherwise the XML summary stays.
		if (Utils.getLoginUser().getUserid() != Constants.USER_NOT_LOGGED && Utils.getLoginUser().getFbName() != null && Utils.getLoginUser().getFbName().length() > 0)
		{
			String summ = "Facebook name: " + Utils.getLoginUser().getFbName();
			connectFacebookPreference.setSummary(summ);
		}
		
		// Seeds the store-photo checkbox from Settings.
		boolean mustStorePosts = Settings.storePhotoToPhone();
		storePhotoSwitchPreference.setChecked(mustStorePosts);
		
	}
				
}
