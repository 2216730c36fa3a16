/*
 * Pages through a list of bus lines, building one BusInfoView per page on demand and telling an
 * optional listener when the shown page changes. Each created view also serves as the page's key
 * object and stays registered for events until the pager destroys it.
 */
package com.weldania.fi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.custom.BusInfoView;
import com.weldania.fi.models.BusLine;

import java.util.List;

public class BusPageAdapter extends PagerAdapter {

    private List<BusLine> busLines;
    /**
     * Starts at -1, which no page has, so the first setPrimaryItem call always notifies the
     * listener.
     */
    private int currentPosition = -1;
    private OnItemChangeListener itemChangeListener;

    public BusPageAdapter(List<BusLine> busLines) {
        this.busLines = busLines;
    }

    @Override
    public int getCount() {
        return busLines.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Add the view into the container and register it for events
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BusInfoView busInfo = new BusInfoView(container.getContext());
        BusLine busLine = busLines.get(position);
        busInfo.setBus(busLine);
        busInfo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(busInfo, 0);
        // Registered here and unregistered in destroyItem, so only pages the pager keeps alive
        // receive events.
        MopsiEventManager.register(busInfo);
        return busInfo;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        MopsiEventManager.unregister(object);
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this repeatedly for the same page; the position check limits the
        // listener to one call per change, e.g. positions 0, 0, 1 notify for 0 and then for 1.
        if (currentPosition != position) {
            currentPosition = position;
            if (itemChangeListener != null)
                itemChangeListener.onItemChange(currentPosition, (BusInfoView) object);
        }
    }

    public interface OnItemChangeListener {
        public void onItemChange(int currentPosition, BusInfoView busInfo);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        itemChangeListener = listener;
    }
}
