/*
 * Feeds a ViewPager with GeoPhotoPage views for one user's photos. The total count is known up
 * front, while the photos themselves arrive in batches of BATCH_COUNT. The images list starts full
 * of placeholders. instantiateItem builds pages and keeps at most one running collection request
 * per batch, and that request's listener fills the list and refreshes the current page.
 * setPrimaryItem tracks currentPosition and currentImageView, gives the current page its photo and
 * map action, and notifies the OnItemChangeListener.
 */
package com.weldania.fi.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.common.util.ActivityUtils;
import com.weldania.fi.models.GeoPhoto;
import com.weldania.fi.robospice.requests.MopsiGetPhotoCollectionRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class GeoPhotoPageAdapter extends PagerAdapter {

    private static int BATCH_COUNT = 50;
    private Context context;
    private ArrayList<GeoPhoto> images;
    /**
     * The page count passed in, never changed afterwards. size instead adds up the photos actually
     * received.
     */
    private int count;
    private int size;
    private int userid;
    /**
     * Maps a batch index to its running request. An entry is removed on success or failure, so a
     * batch missing from the map may be requested again.
     */
    private HashMap<Integer, MopsiGetPhotoCollectionRequest> collectionRequests;
    private OnItemChangeListener mOnItemChangeListener;
    /**
     * Starts at -1, so the first primary item, even position 0, counts as a change.
     */
    private int currentPosition;
    private GeoPhotoPage currentImageView;
    public interface OnItemChangeListener {
        public void onItemChange(int currentPosition);
    }

    public GeoPhotoPageAdapter(Context context, int userid, int count) {
        collectionRequests = new HashMap<Integer, MopsiGetPhotoCollectionRequest>();
        currentPosition = -1;
        currentImageView = null;
        this.context = context;
        this.userid = userid;
        this.count = count;
        this.size = 0;
        images = new ArrayList<GeoPhoto>();
        // Placeholders with photo id -1 until their batch is loaded
        for (int i = 0; i < count; i++) {
            GeoPhoto photo = new GeoPhoto();
            photo.setPhotoId(-1);
            images.add(photo);
        }
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // detach resets the page to its placeholder and cancels its bitmap requests before the
        // view is removed.
        if (view instanceof GeoPhotoPage) {
            ((GeoPhotoPage)view).detach();
            ((GeoPhotoPage)view).cancelRequest();
        }
        collection.removeView((View) view);
    }

    @Override
    public void finishUpdate(ViewGroup container) {

    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GeoPhotoPage iv;
        // A page whose photo is not loaded yet gets a null photo and triggers loading of its
        // batch. Example: with count 130, position 123 gives batch 2, start 100 and end 130, and
        // the request asks for 100 to 129 because it passes end - 1.
        if (position >= 0 && position < images.size() && images.get(position).getPhotoId() != -1) {
            iv = new GeoPhotoPage(MopsiApplication.getContext(), images.get(position));
        } else {
            iv = new GeoPhotoPage(MopsiApplication.getContext(), null);
            int key = position / BATCH_COUNT;
            if (!collectionRequests.containsKey(key)) {
                int start = key * BATCH_COUNT;
                int end = Math.min(start + BATCH_COUNT, count);

                MopsiGetPhotoCollectionRequest request = MopsiGetPhotoCollectionRequest.newInstance(userid, start, end - 1)
                            .execute(new GetPhotoCollectionRequestListener(start, end, key));
                collectionRequests.put(key, request);
            }
        }
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(iv, 0);
        return iv;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object returned by instantiateItem is itself the view.
        return view.equals(o);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so restoreState has nothing to restore.
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    private class GetPhotoCollectionRequestListener implements MopsiGetPhotoCollectionRequest.MopsiGetPhotoCollectionRequestListener {
        private int start;
        private int end;
        private int batch;

        public GetPhotoCollectionRequestListener(int start, int end, int batch) {
            this.start = start;
            this.end = end;
            this.batch = batch;
        }

        @Override
        public void onRequestSuccess(Collection<GeoPhoto> photoCollection) {
            // Photos fill the list from start in the order the collection returns them. A shorter
            // reply leaves the remaining placeholders in place.
            size += photoCollection.size();
            int i = start;
            for (GeoPhoto photo : photoCollection) {
                images.set(i++, photo);
            }
            collectionRequests.remove(batch);
            // Only the page currently shown is refreshed. Other pages built with a null photo get
            // theirs in setPrimaryItem when they become current. This map action reads
            // currentPosition when clicked, while the one set in setPrimaryItem copies the
            // position into index.
            if (currentPosition >= start && currentPosition < start + photoCollection.size()
                    && currentImageView != null) {
                currentImageView.setGeoPhoto(images.get(currentPosition));
                currentImageView.setOpenMapListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.showPhotoMapActivity(context, images, currentPosition);
                    }
                });
            }
        }

        @Override
        public void onRequestFail() {
            // Dropping the key lets the next instantiateItem for this batch request it again.
            collectionRequests.remove(batch);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Runs only when the position changes, so repeated calls for the same page do not restart
        // its bitmap requests through setGeoPhoto.
        if (currentPosition != position) {
            GeoPhotoPage photoView = (GeoPhotoPage)object;
            currentPosition = position;
            currentImageView = photoView;
            if (position >= 0 && position < images.size()
                    && images.get(position).getPhotoId() != -1) {
                photoView.setGeoPhoto(images.get(position));
                photoView.setOpenMapListener(new View.OnClickListener() {
                    int index = position;
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.showPhotoMapActivity(context, images, index);
                    }
                });
            }
            if (mOnItemChangeListener != null) {
                mOnItemChangeListener.onItemChange(currentPosition);
            }
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

}
