/*
 * Shows a friend route as a pager page: it inflates its layout and writes the route as formatted
 * by FormatUtils.formatRoute, and setGeoRoute can swap the route later.
 */
package com.weldania.fi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.fi.common.util.FormatUtils;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.FriendRoute;

public class GeoRoutePage extends RelativeLayout {

    private TextView routeDescription;

    private FriendRoute route;

    public GeoRoutePage(Context context, FriendRoute route) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.geo_route_page, this);

        routeDescription = (TextView)findViewById(R.id.routeDescription);
        setGeoRoute(route);
    }

    /**
     * A null route clears the text instead of keeping the previous route's description.
     */
    private void setTitle() {
        if (route != null) {
            routeDescription.setText(FormatUtils.formatRoute(route));
        } else {
            routeDescription.setText("");
        }
    }

    public void setGeoRoute(FriendRoute route) {
        this.route = route;
        setTitle();
    }
}
