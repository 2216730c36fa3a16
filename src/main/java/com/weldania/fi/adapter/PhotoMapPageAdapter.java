/*
 * Pages through a list of geotagged photos, one GeoPhotoView per position, and tells an
 * OnItemChangeListener which photo view became the primary page. Views join MopsiEventManager on
 * creation and leave it on destruction, keeping registration paired with the pages the pager
 * holds.
 */
package com.weldania.fi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.custom.GeoPhotoView;
import com.weldania.fi.models.GeoPhoto;

import java.util.List;

public class PhotoMapPageAdapter extends PagerAdapter {

    private List<GeoPhoto> photos;
    private OnItemChangeListener itemChangeListener;

    /**
     * Starts at -1 so the first setPrimaryItem call reports; if no listener is set then, the
     * position is still recorded and that page is not reported later.
     */
    private int currentPosition = -1;

    public PhotoMapPageAdapter(List<GeoPhoto> photos)
    {
        this.photos = photos;
    }

    @Override
    public int getCount()
    {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The GeoPhotoView returned by instantiateItem is both the page view and its key.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        GeoPhotoView photoView = new GeoPhotoView(container.getContext());
        GeoPhoto photo = photos.get(position);
        photoView.setGeoPhoto(photo);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(photoView, 0);
        MopsiEventManager.register(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        MopsiEventManager.unregister(object);
        container.removeView( (View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);
        // The pager can call this repeatedly for the same position, so the check limits the
        // listener to one call per page change.
        if (position != currentPosition)
        {
            currentPosition = position;
            if (itemChangeListener != null)
            {
                GeoPhotoView photoView = (GeoPhotoView) object;
                itemChangeListener.onItemChange(currentPosition, photoView);
            }
        }
    }

    public void setOnItemChangeListener(OnItemChangeListener itemChangeListener)
    {
        this.itemChangeListener = itemChangeListener;
    }

    public interface OnItemChangeListener {
        public void onItemChange(int currentPosition, GeoPhotoView photoView);
    }

}
