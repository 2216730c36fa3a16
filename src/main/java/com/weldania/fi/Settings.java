/*
 * Static getters and setters for the app's stored preferences, all kept in the default
 * SharedPreferences of the context from MopsiApplication.getContext(), with each key read from a
 * string resource. Each getter supplies its own default when the key is unset. Share modes,
 * language and map type are stored as ints and mapped to enum constants in both directions by
 * explicit if chains. Reads of those int keys catch ClassCastException, which getInt throws when
 * the key holds another type, and fall back to a default. Every setter writes one key and commits
 * it synchronously.
 */
package com.weldania.fi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weldania.fi.lib.R;

/**
 * Get the different settings that are set in the app.
 *
 */
public class Settings
{
	/**
	 * Defaults to true, so online mode counts as on until the key is stored.
	 */
	public static boolean isOnlineMode()
	{
		Context context = MopsiApplication.getContext();
		
	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	   return prefs.getBoolean(context.getString(R.string.settings_online_mode_key), true);
	}
	
	/**
	 * Notifications count as enabled while the key is unset.
	 */
	public static boolean enableNotifications()
	{
		Context context = MopsiApplication.getContext();
		
	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	   
	   return prefs.getBoolean(context.getString(R.string.settings_notifications_key), true);	   
	}
	
	public static SHAREMODE sharePhotosMode()
	{		
		Context context = MopsiApplication.getContext();
		// An unset key reads as 1 and stays ASK_ALWAYS. 0 gives NO, 2 gives the third constant,
		// and any other int, for example 5, also stays ASK_ALWAYS.
		SHAREMODE mode = SHAREMODE.ASK_ALWAYS;
		try
		{
	     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	     int value = prefs.getInt(context.getString(R.string.settings_share_photos_key), 1);

	     if (value == 0)
	     {
	    	 mode = SHAREMODE.NO;
	     }
	     else if (value == 2)
	     {
	    	 mode = SHAREMODE.FACEBOOK;	    	 
	     }
		}
		catch (ClassCastException ex)
		{
			// Reached when the key holds a non-int value such as a string, and the ASK_ALWAYS
			// default is kept.
			mode = SHAREMODE.ASK_ALWAYS;
		}
		
		return mode;
	}	
	
	public static void setSharePhotosMode(SHAREMODE value)
	{
		Context context = MopsiApplication.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Changes made through the Editor are not seen by readers of prefs until commit runs.
		SharedPreferences.Editor editor = prefs.edit();
		
		// NO is stored as 0, ASK_ALWAYS as 1, and anything else, including null, as 2, which
		// sharePhotosMode decodes back.
		if (value == SHAREMODE.NO)
		{
			editor.putInt(context.getString(R.string.settings_share_photos_key), 0);
		}
		else if (value == SHAREMODE.ASK_ALWAYS)
		{
			editor.putInt(context.getString(R.string.settings_share_photos_key), 1);
		}
		else
		{

			editor.putInt(context.getString(R.string.settings_share_photos_key), 2);
		}
	      
	   // commit writes synchronously on the calling thread, and its boolean result is ignored.
	   editor.commit();		
	}
	
	public static SHAREMODE shareRoutesMode()
	{		
		Context context = MopsiApplication.getContext();
		// Same encoding and fallbacks as sharePhotosMode, applied under the routes key.
		SHAREMODE mode = SHAREMODE.ASK_ALWAYS;
		
		try
		{
	     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	     int value = prefs.getInt(context.getString(R.string.settings_share_routes_key), 1);
	     
	     if (value == 0)
	     {
	    	 mode = SHAREMODE.NO;
	     }
	     else if (value == 2)
	     {
	    	 mode = SHAREMODE.FACEBOOK;	    	 
	     }
		}
		catch (ClassCastException ex)
		{
			mode = SHAREMODE.ASK_ALWAYS;
		}
		
		return mode;
	}	
	
	public static void setShareRoutesMode(SHAREMODE value)
	{
		Context context = MopsiApplication.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		// Same 0, 1, 2 encoding as setSharePhotosMode, so null is also stored as 2.
		if (value == SHAREMODE.NO)
		{
			editor.putInt(context.getString(R.string.settings_share_routes_key), 0);
		}
		else if (value == SHAREMODE.ASK_ALWAYS)
		{
			editor.putInt(context.getString(R.string.settings_share_routes_key), 1);
		}
		else
		{

			editor.putInt(context.getString(R.string.settings_share_routes_key), 2);
		}
	      
	   editor.commit();		
	}
	
	public static String trackingDelay()
	{				
		Context context = MopsiApplication.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the stored string, or "2" when unset, and leaves any conversion to a number to
		// the caller.
		return prefs.getString(context.getString(R.string.settings_tracking_delay_key), "2");
	}
	
	public static boolean storePhotoToPhone()
	{
		Context context = MopsiApplication.getContext();
		
	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	   // Storing photos on the phone counts as on while the key is unset.
	   return prefs.getBoolean(context.getString(R.string.settings_store_photo_to_phone_key), true);	   
	}
	
	public static LANGUAGE language()
	{
		Context context = MopsiApplication.getContext();
		LANGUAGE lang = LANGUAGE.ENGLISH;
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	      // An unset key reads as 0. Only 1 means FINNISH, so 0 or any other int, for example 2,
	      // gives ENGLISH, as does a non-int value through the catch.
	      int value = prefs.getInt(context.getString(R.string.settings_language_key), 0);
	      
		   if (value == 1)
		   {
		  	 lang = LANGUAGE.FINNISH;
		   }
		   else
      {
				lang = LANGUAGE.ENGLISH;				
      }
		}
		catch (ClassCastException ex)
		{
				lang = LANGUAGE.ENGLISH;
		}
	   
	   return lang;
	}	
	
  public static void setLanguage(LANGUAGE value)
  {
    Context context = MopsiApplication.getContext();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    
    // FINNISH is stored as 1 and anything else, including null, as 0, the two values language()
    // reads back.
    if (value == LANGUAGE.FINNISH)
    {
      editor.putInt(context.getString(R.string.settings_language_key), 1);
    }
    else
    {

      editor.putInt(context.getString(R.string.settings_language_key), 0);
    }
       
     editor.commit();    
  } 	
  
  public static String username()
  {
  	Context context = MopsiApplication.getContext();
  	
     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
     // Returns an empty string when no name has been stored.
     return prefs.getString(context.getString(R.string.settings_user_name_key), "");	   	  	
  }

	public static void setUsername(String username)
	{
    Context context = MopsiApplication.getContext();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
     
    editor.putString(context.getString(R.string.settings_user_name_key), username);      
     
    editor.commit();	
	}
	
	public static String userIconlink()
  {
  	Context context = MopsiApplication.getContext();
  	
     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
     // Returns an empty string when no icon link has been stored.
     return prefs.getString(context.getString(R.string.settings_user_iconlink_key), "");	   	  	
  }

	public static void setUserIconlink(String iconlink)
	{
    Context context = MopsiApplication.getContext();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
     
    editor.putString(context.getString(R.string.settings_user_iconlink_key), iconlink);      
     
    editor.commit();	
	}
	
  public static int userid()
  {
  	Context context = MopsiApplication.getContext();
  	
     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
     // Returns Constants.USER_NOT_LOGGED when no id has been stored.
     return prefs.getInt(context.getString(R.string.settings_user_id_key), Constants.USER_NOT_LOGGED);	   	  	
  }

	public static void setUserid(int userId)
	{
    Context context = MopsiApplication.getContext();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
     
    // Storing Constants.USER_NOT_LOGGED here makes userid() report the same value it gives for an
    // unset key.
    editor.putInt(context.getString(R.string.settings_user_id_key), userId);      
     
    editor.commit();
	}
	
	
  public static String password()
  {
  	Context context = MopsiApplication.getContext();
  	
     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
     // Returns an empty string when nothing has been stored.
     return prefs.getString(context.getString(R.string.settings_user_password_key), "");	   	  	
  }
  
	public static void setPassword(String password)
	{
    Context context = MopsiApplication.getContext();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
     
    editor.putString(context.getString(R.string.settings_user_password_key), password);
     
    editor.commit();
	}
	
	public static boolean rememberUser()
	{
		Context context = MopsiApplication.getContext();
		
	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	   // Off until setRememberUser stores true.
	   return prefs.getBoolean(context.getString(R.string.settings_remember_user_key), false);	   
	}
	
	public static MAPTYPE getMapType()
	{
		Context context = MopsiApplication.getContext();
		MAPTYPE type = MAPTYPE.STANDARD;
		
		try
		{
	     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	     // An unset key reads as 0, which is STANDARD. 0, 1 and 2 map to STANDARD, SITELLITE and
	     // TERRAIN, and every other int, for example 3 or 7, gives HYBRID. A non-int value instead
	     // falls back to STANDARD.
	     int value = prefs.getInt(context.getString(R.string.settings_map_type_key), 0);
	     
	     if (value == 0)
	     {
	     	type = MAPTYPE.STANDARD;
	     }
	     else if (value == 1)
	     {
	     	type = MAPTYPE.SITELLITE;
	     }
	     else if (value == 2)
	     {
	     	type = MAPTYPE.TERRAIN;
	     }
	     else
	     {
	     	type = MAPTYPE.HYBRID;
	     }
		}
		catch (ClassCastException ex)
		{
				type = MAPTYPE.STANDARD;
		}
	   
	   return type;
	}
	
  public static void setMapType(MAPTYPE type)
  {
    Context context = MopsiApplication.getContext();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    
    // Writes 0 to 3 in the order of the constants. Anything not matched, including null, is stored
    // as 3, which getMapType reads as HYBRID.
    if (type == MAPTYPE.STANDARD)
    {
      editor.putInt(context.getString(R.string.settings_map_type_key), 0);
    }
    else if (type == MAPTYPE.SITELLITE)
    {
      editor.putInt(context.getString(R.string.settings_map_type_key), 1);
    }
    else if (type == MAPTYPE.TERRAIN)
    {
    	editor.putInt(context.getString(R.string.settings_map_type_key), 2);
    }
    else
    {

      editor.putInt(context.getString(R.string.settings_map_type_key), 3);
    }
       
     editor.commit();    
  }	

	public static void setRememberUser(boolean rememberuser)
	{
    Context context = MopsiApplication.getContext();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
     
    editor.putBoolean(context.getString(R.string.settings_remember_user_key), rememberuser);
     
    editor.commit();
	}
	
	public static boolean rememberUserFb()
	{
		Context context = MopsiApplication.getContext();
		
	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	   // Kept under its own key, apart from rememberUser, and false while unset.
	   return prefs.getBoolean(context.getString(R.string.settings_remember_user_fb_key), false);	   
	}

	public static void setRememberUserFb(boolean rememberuser)
	{
    Context context = MopsiApplication.getContext();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
     
    editor.putBoolean(context.getString(R.string.settings_remember_user_fb_key), rememberuser);
     
    editor.commit();
	}
	
	public static boolean facebookConfirmed()
	{
		Context context = MopsiApplication.getContext();
		
	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	   // False until setFacebookConfirmed stores true.
	   return prefs.getBoolean(context.getString(R.string.settings_facebook_confirmed_key), false);	   
	}

	public static void setFacebookConfirmed(boolean confirmed)
	{
    Context context = MopsiApplication.getContext();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
     
    editor.putBoolean(context.getString(R.string.settings_facebook_confirmed_key), confirmed);
     
    editor.commit();
	}
	
	public static boolean userIsConfirmed()
	{
		Context context = MopsiApplication.getContext();
		
	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	   // False until setUserIsConfirmed stores true.
	   return prefs.getBoolean(context.getString(R.string.settings_user_is_confirmed_key), false);	   
	}

	public static void setUserIsConfirmed(boolean confirmed)
	{
    Context context = MopsiApplication.getContext();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
     
    editor.putBoolean(context.getString(R.string.settings_user_is_confirmed_key), confirmed);
     
    editor.commit();
	}
	
	/**
	 * The accessors above assign the stored ints explicitly, not by ordinal, so reordering these
	 * constants leaves saved values unchanged. A new constant must be added to both the getter and
	 * setter chains to round-trip.
	 */
	public static enum SHAREMODE{NO, ASK_ALWAYS, FACEBOOK};
	public static enum LANGUAGE{ENGLISH, FINNISH};
  public static enum MAPTYPE{STANDARD, SITELLITE, TERRAIN, HYBRID};
}
