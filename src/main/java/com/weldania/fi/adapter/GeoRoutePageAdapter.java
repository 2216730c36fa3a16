/*
 * Pages through a user's routes, one GeoRoutePage per position, loading route data from the server
 * in batches of BATCH_COUNT. The constructor fills the list with placeholder routes whose start
 * time is -1. For a placeholder, instantiateItem shows an empty page and starts one request for
 * its batch, tracked in collectionRequests so that a pending batch is not requested twice. When a
 * batch arrives, the listener overwrites the placeholders and refreshes the primary page.
 * setPrimaryItem reports position changes to the OnItemChangeListener.
 */
package com.weldania.fi.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.models.FriendRoute;
import com.weldania.fi.robospice.requests.MopsiGetRouteCollectionRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class GeoRoutePageAdapter extends PagerAdapter
{

    private static int BATCH_COUNT = 5;

    /**
     * Pending requests keyed by batch index; entries are removed on success or failure, so a
     * failed batch is requested again the next time one of its pages is instantiated.
     */
    private HashMap<Integer, MopsiGetRouteCollectionRequest> collectionRequests;

    private int userid;
    private int count;
    /**
     * Number of routes received so far, summed over successful batches.
     */
    private int size;

    /**
     * -1 until the pager reports a primary item, so the first setPrimaryItem call always counts as
     * a change.
     */
    private int currentPosition;

    private ArrayList<FriendRoute> routes;
    private GeoRoutePage currentRouteView;

    private OnItemChangeListener mOnItemChangeListener;

    public GeoRoutePageAdapter(int userId, int routeCount)
    {
        this.collectionRequests = new HashMap<Integer, MopsiGetRouteCollectionRequest>();
        this.userid = userId;
        this.count = routeCount;
        this.size = 0;
        this.currentPosition = -1;
        this.currentRouteView = null;
        this.routes = new ArrayList<FriendRoute>();
        // Placeholders keep routes.size() equal to routeCount so batch results can be written with
        // set() at their absolute index; a start time of -1 marks a route not yet loaded.
        for (int i = 0; i < routeCount; ++i) {
            FriendRoute route = new FriendRoute();
            route.setStartTime(-1);
            this.routes.add(route);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);
        // The pager can call this repeatedly for the same page; acting only on a change avoids
        // re-binding the route and re-notifying the listener each time.
        if (currentPosition != position)
        {
            GeoRoutePage routeView = (GeoRoutePage) object;
            currentPosition = position;
            currentRouteView = routeView;
            // A placeholder is skipped here; the view is bound later by onRequestSuccess through
            // currentRouteView.
            if (position >= 0 && position < routes.size() && routes.get(position).getStartTime() != -1) {
                routeView.setGeoRoute(routes.get(position));
            }
            notifyListener(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view)
    {
        collection.removeView( (View) view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        GeoRoutePage iv;
        if (position >= 0 && position < routes.size() && routes.get(position).getStartTime() != -1) {
            iv = new GeoRoutePage(MopsiApplication.getContext(), routes.get(position));
        } else {
            iv = new GeoRoutePage(MopsiApplication.getContext(), null);
            // Example: position 12 with BATCH_COUNT 5 gives batch 2, start 10 and end min(15,
            // count), so with 13 routes the request covers 10 up to 13.
            int batch = position / BATCH_COUNT;
            if (!collectionRequests.containsKey(batch))
            {
                int start = batch * BATCH_COUNT;
                int end = Math.min(start + BATCH_COUNT, count);
                MopsiGetRouteCollectionRequest request = MopsiGetRouteCollectionRequest
                        .newInstance(userid, start, end)
                        .execute(new GetRouteCollectionRequestListener(start, end, batch));
                collectionRequests.put(batch, request);
            }
        }

        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(iv, 0);
        return iv;
    }

    @Override
    public int getCount()
    {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Each page view is itself the key object returned by instantiateItem.
        return view.equals(object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {}

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    /**
     * Returns no state, and restoreState ignores what it is given, so this adapter keeps nothing
     * across pager state saves.
     */
    @Override
    public Parcelable saveState() { return null; }

    @Override
    public void startUpdate(ViewGroup container) {}

    private final class GetRouteCollectionRequestListener implements MopsiGetRouteCollectionRequest.MopsiGetRouteCollectionRequestListener {

        private int start;
        private int end;
        private int batch;

        public GetRouteCollectionRequestListener(int start, int end, int batch)
        {
            this.start = start;
            this.end = end;
            this.batch = batch;
        }

        @Override
        public void onRequestSuccess(Collection<FriendRoute> routeCollection)
        {
            // Routes are written in delivery order from start onward, replacing this batch's
            // placeholders.
            int i = start;
            for (FriendRoute route : routeCollection) {
                routes.set(i, route);
                i ++;
            }
            size += routeCollection.size();
            collectionRequests.remove(batch);
            // Only the primary page is refreshed by hand; other pages of this batch that already
            // exist keep their empty view until they are instantiated again.
            if (currentPosition >= start && currentPosition < start + routeCollection.size()) {
                if (currentRouteView != null) {
                    currentRouteView.setGeoRoute(routes.get(currentPosition));
                }
                notifyListener(currentPosition);
            }
        }

        @Override
        public void onRequestFail()
        {
            collectionRequests.remove(batch);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.mOnItemChangeListener = listener;
    }

    private void notifyListener(int position) {
        // Callers pass currentPosition, so the listener gets the route at the primary page, or
        // null when the position is outside the list; before its batch arrives that route is the
        // placeholder with start time -1, and it is reported again once loaded.
        if (position >= 0 && position < routes.size()) {
            if (mOnItemChangeListener != null) {
                mOnItemChangeListener.onItemChange(currentPosition, routes.get(currentPosition));
            }
        } else {
            if (mOnItemChangeListener != null) {
                mOnItemChangeListener.onItemChange(currentPosition, null);
            }
        }
    }

    public interface OnItemChangeListener {
        public void onItemChange(int position, FriendRoute route);
    }

}
