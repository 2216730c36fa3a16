/*
 * Compound view that inflates a three-button layout into itself and fills it from the user
 * returned by Utils.getLoginUser(). Both constructors run init, which inflates first, then looks
 * up the three NetworkImageButton children by id, then calls setUser. The lookups must follow
 * inflation, since the children exist only after it. setUser shows the name and icon thumbnail,
 * labels the photo and route counts with plurals, and wires those two buttons to open their
 * gallery activities.
 */
package com.weldania.fi.custom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.weldania.fi.activity.PhotoGalleryActivity;
import com.weldania.fi.activity.RouteGalleryActivity;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.User;

public class UserProfileLayout extends LinearLayout {

    /**
     * Set by init once the layout is inflated; null before that.
     */
    NetworkImageButton userIconButton, photosButton, routesButton;

    public UserProfileLayout(Context context) {
        super(context);
        init();
    }

    public UserProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Relabels only the photos button; the route label and the login user's stored photo count
     * stay unchanged.
     */
    public void setPhotoCount(int count) {
        photosButton.setText(ResourceUtils.getPlurals(R.plurals.photo,
                count));
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.user_profile_list_item, this);

        userIconButton = (NetworkImageButton) findViewById(R.id.buttonIcon);
        photosButton = (NetworkImageButton) findViewById(R.id.buttonPhotos);
        routesButton = (NetworkImageButton) findViewById(R.id.buttonRoutes);

        setUser();
    }

    private void setUser() {
        userIconButton.setText(Utils.getLoginUser().getUsername());
        userIconButton.setImageUrl(Utils.getThumbUrl(Utils.getLoginUser().getIconLink()));

        int photos = Utils.getLoginUser().getPhotoCount();
        int routes = Utils.getLoginUser().getRouteCount();

        photosButton.setText(ResourceUtils.getPlurals(R.plurals.photo, photos));
        photosButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PhotoGalleryActivity.class);
                // The user is fetched again at click time rather than captured at setup, so the
                // extras reflect the login user when the button is tapped.
                User user = Utils.getLoginUser();
                intent.putExtra("com.weldania.fi.photogallery.userid", user.getUserid());
                intent.putExtra("com.weldania.fi.photogallery.count", user.getPhotoCount());
                getContext().startActivity(intent);
            }
        });

        routesButton.setText(ResourceUtils.getPlurals(R.plurals.route, routes));
        routesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RouteGalleryActivity.class);
                User user = Utils.getLoginUser();
                // The route gallery receives the same two extra keys as the photo gallery, with
                // the route count under the count key.
                intent.putExtra("com.weldania.fi.photogallery.userid", user.getUserid());
                intent.putExtra("com.weldania.fi.photogallery.count", user.getRouteCount());
                getContext().startActivity(intent);
            }
        });
    }
}
