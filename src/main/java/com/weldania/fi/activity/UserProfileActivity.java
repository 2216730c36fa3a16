/*
 * Shows the logged-in user's profile next to a map fragment and offers a logout action in the
 * options menu. onCreate looks up the map fragment and profile layout, and the other methods rely
 * on both, so none of them may run before it. Each resume, and each photo or GPS event delivered
 * to the onEvent methods, refreshes either the photo badge or the map's address text. Logout
 * always ends with the activity finishing; while tracking is on, a yes/no dialog and the route
 * share mode decide how tracking stops first.
 */
package com.weldania.fi.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiFragmentActivity;
import com.weldania.fi.Settings;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.UIUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.UserProfileLayout;
import com.weldania.fi.events.GpsAddressEvent;
import com.weldania.fi.events.GpsLocationEvent;
import com.weldania.fi.events.PhotoIsBrokenEvent;
import com.weldania.fi.events.PhotoServiceUpdatedEvent;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.lib.R;
import com.weldania.fi.service.MopsiLocationService;
import com.weldania.fi.service.MopsiUserManager;

public class UserProfileActivity extends MopsiFragmentActivity {

    /**
     * Set in onCreate from the layout; receives the status or address text built by
     * updateViewStatus.
     */
    private MopsiCustomMapFragment mapFragment;
    private UserProfileLayout userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        mapFragment = (MopsiCustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        userProfile = (UserProfileLayout) findViewById(R.id.userprofile);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds logout with order 1, shown in the action bar when there is room and with its title
        // text beside it.
        menu.add(Menu.NONE, R.id.action_logout, 1, R.string.profile_logout).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // While tracking runs, logout first settles the route through the dialog; otherwise it
        // logs out and closes at once. The item then falls through to the superclass.
        if (item.getItemId() == R.id.action_logout) {
            // logout process
            if (MopsiApplication.getTrackingService().isTracking()) {
                // Nothing happens until the user answers; choosing No leaves tracking running and
                // the user logged in.
                UIUtils.showYesOrNoDialog(this, new UIUtils.YesOrNoListener() {

                    @Override
                    public void onYes() {
                        // The share mode picks the flag passed to stopTracking: true where the
                        // route is shared (publish Yes, or any mode other than ASK_ALWAYS and NO),
                        // false otherwise. Every branch stops tracking before logging out, then
                        // finishes.
                        if (Settings.shareRoutesMode() == Settings.SHAREMODE.ASK_ALWAYS) {
                            // show share dialog when is going to logout
                            UIUtils.showPublishDialog(UserProfileActivity.this,
                                    new UIUtils.PublishDialogListener() {

                                        @Override
                                        public void onYes() {
                                            MopsiApplication.getTrackingService().stopTracking(true);
                                            MopsiUserManager.getInstance().logout();
                                            finish();
                                        }

                                        @Override
                                        public void onNo() {
                                            MopsiApplication.getTrackingService().stopTracking(false);
                                            MopsiUserManager.getInstance().logout();
                                            finish();
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Dismissing the publish dialog counts as not sharing,
                                            // but the logout still goes ahead.
                                            MopsiApplication.getTrackingService().stopTracking(false);
                                            MopsiUserManager.getInstance().logout();
                                            finish();
                                        }
                                    });

                        } else if (Settings.shareRoutesMode() == Settings.SHAREMODE.NO) {
                            MopsiApplication.getTrackingService().stopTracking(false);
                            MopsiUserManager.getInstance().logout();
                            finish();
                        } else { // default is always share
                            MopsiApplication.getTrackingService().stopTracking(true);
                            MopsiUserManager.getInstance().logout();
                            finish();
                        }
                    }

                    @Override
                    public void onNo() {
                        // if NO is clicked, then just do nothing
                    }
                }, R.string.tracking_is_started);
            } else {
                MopsiUserManager.getInstance().logout();
                finish();
            }
        }
        // The logout item is also passed on to the superclass, so the return value comes from
        // there whether or not a logout began.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Turns map navigation off, with no target, each time the activity starts.
        mapFragment.enableNavigate(false, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the badge and address text from current state so the screen is correct on
        // return, not only after the next event.
        updateBadge();
        updateViewStatus();
        mapFragment.showMyLocation(false);
        // Update the activity title
        setTitle(R.string.title_activity_profile);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onEvent(PhotoServiceUpdatedEvent event) {
        // A failed photo service update leaves the badge as it was.
        if (event.isSuccess()) {
            updateBadge();
        }
    }

    public void onEvent(PhotoIsBrokenEvent event) {
        updateBadge();
    }

    private void updateBadge() {
        // The count is read from the login user object, so the badge shows whatever that object
        // holds at call time.
        userProfile.setPhotoCount(Utils.getLoginUser().getPhotoCount());
    }

    /**
     * status of the view according to the gps
     */
    public void updateViewStatus() {
        // Checked in order: the two GPS states win over any address, and an updated address wins
        // over raw coordinates. For example, while waiting for GPS the waiting text shows even if
        // isAddressUpdated would return true.
        if (Utils.getGpsStatus() == MopsiLocationService.GpsStatusType.LOCATION_UNKNOWN) {
            String locationUnknown = ResourceUtils.getString(R.string.location_is_unknown);
            mapFragment.setAddressText(locationUnknown);
        } else if (Utils.getGpsStatus() == MopsiLocationService.GpsStatusType.WAITING_FOR_GPS) {
            String waitingForGps = ResourceUtils.getString(R.string.waiting_for_gps);
            mapFragment.setAddressText(waitingForGps);
        } else if (Utils.isAddressUpdated()) {
            // if address is available
            String myLocationWithAddress = ResourceUtils.getString(R.string.my_location_with_address);
            String currentAddress = Utils.getCurrentAddress();
            // The current address is the single format argument of the resource text.
            mapFragment.setAddressText(String.format(myLocationWithAddress, currentAddress));
        } else {
            // if address is not available
            LatLng location = Utils.getCurrentLocation().getLatLng();
            String myLocationWithoutAddress = ResourceUtils.getString(R.string.my_location_without_address);
            // Reached only when the GPS status is neither unknown nor waiting, where a current
            // location is expected; latitude then longitude fill the format.
            mapFragment.setAddressText(String.format(myLocationWithoutAddress, location.latitude, location.longitude));
        }
    }

    /**
     * Both GPS events rebuild the whole text through updateViewStatus rather than reading the
     * event's contents.
     */
    public void onEvent(GpsAddressEvent event) {
        updateViewStatus();
    }

    public void onEvent(GpsLocationEvent event) {
        updateViewStatus();
    }
}
