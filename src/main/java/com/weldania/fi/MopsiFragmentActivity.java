/*
 * The fragment-capable counterpart of MopsiActivity, with the same lifecycle behavior. The theme
 * and locale are fixed before creation, and the keyboard is kept hidden on start. Resume and pause
 * register and unregister with the event bus and toggle the application's shared visibility flag.
 * The locale last applied is kept so a changed Settings language is re-applied on resume.
 */
package com.weldania.fi;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.lib.R;

import java.util.Locale;

public class MopsiFragmentActivity extends SherlockFragmentActivity {

    private Settings.LANGUAGE oldLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and locale are applied before super.onCreate, so restored fragments and inflated
        // layouts use them.
        setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
        setLanguage();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MopsiEventManager.register(this); // start to monitor network status.
        MopsiApplication.activityResumed();

        // This check lets a language chosen while this activity was in the background take effect
        // without recreating it.
        if (oldLanguage != Settings.language()) {
            setLanguage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, the bus would keep delivering events to a paused activity, and the
        // visibility flag would stay true.
        MopsiEventManager.unregister(this);
        MopsiApplication.activityPaused();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // TODO: If we keep it here, we have to register each activity to
    // MopsiEventManager when onResume.
    public void onEvent(NetworkUnreachableEvent event) {

    }

    /**
     * Finnish selects locale "fi"; any other setting selects "en". The shared Resources
     * configuration is updated, and the applied setting is saved for the comparison in onResume.
     */
    private void setLanguage() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        if (Settings.language() == Settings.LANGUAGE.FINNISH) {
            conf.locale = new Locale("fi");
            res.updateConfiguration(conf, dm);
        } else {
            conf.locale = new Locale("en");
            res.updateConfiguration(conf, dm);
        }


        oldLanguage = Settings.language();
    }
}
