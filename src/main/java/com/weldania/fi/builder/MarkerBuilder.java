/*
 * Static factories that turn model objects into Google Maps MarkerOptions, choosing a drawable
 * icon and filling position and title from the model. Each overload builds a fresh MarkerOptions,
 * so callers can adjust it before adding it to a map.
 */
package com.weldania.fi.builder;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.BusStation;
import com.weldania.fi.models.CameraPhoto;
import com.weldania.fi.models.Friend;
import com.weldania.fi.models.GeoPhoto;
import com.weldania.fi.models.MopsiService;
import com.weldania.fi.models.User;

public class MarkerBuilder {

    /**
     * Bus stops get a green icon for the start station, red for the end station and yellow for any
     * other station type.
     */
    public static MarkerOptions builder(BusStation station)
    {
        BitmapDescriptor icon;
        if (station.getType() == BusStation.StationType.StartStation)
        {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.start_green);
        }
        else if (station.getType() == BusStation.StationType.EndStation)
        {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.end_red);
        }
        else
        {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_yellow);
        }
        MarkerOptions options = new MarkerOptions()
                .position(station.getLatLng())
                .title(station.getName())
                .icon(icon);
        return options;
    }

    public static MarkerOptions builder(MopsiService service)
    {
        BitmapDescriptor icon;
        icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_yellow);
        MarkerOptions options = new MarkerOptions()
                .position(service.getLatLng())
                .title(service.getName())
                .icon(icon);
        return options;
    }

    /**
     * The marker has no title and is draggable, with its position built from the photo's raw
     * latitude and longitude.
     */
    public static MarkerOptions builder(CameraPhoto photo) {
        BitmapDescriptor icon;
        icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_yellow);
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(photo.getLatitude(), photo.getLongitude()))
                .icon(icon)
                .draggable(true);
        return options;
    }

    /**
     * The photo description becomes the marker title, which the map shows in the info window when
     * the marker is tapped.
     */
    public static MarkerOptions builder(GeoPhoto photo) {
        BitmapDescriptor icon;
        icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_yellow);
        MarkerOptions options = new MarkerOptions()
                .position(photo.getLatLng())
                .title(photo.getDescription())
                .icon(icon);
        return options;
    }

    /**
     * The position comes from Utils.getCurrentLocation() rather than from the user object; only
     * the username is taken from it.
     */
    public static MarkerOptions builder(User user) {
        BitmapDescriptor icon;
        icon = BitmapDescriptorFactory.fromResource(R.drawable.user_green);
        MarkerOptions options = new MarkerOptions()
                .position(Utils.getCurrentLocation().getLatLng())
                .title(user.getUsername())
                .icon(icon);
        return options;
    }

    /**
     * Friends share the yellow icon with services and photos, and are told apart only by the
     * title, set to the username.
     */
    public static MarkerOptions builder(Friend friend) {
        BitmapDescriptor icon;
        icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_yellow);
        MarkerOptions options = new MarkerOptions()
                .position(friend.getLatLng())
                .title(friend.getUsername())
                .icon(icon);
        return options;
    }
}
