package com.weldania.fi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.common.util.ActivityUtils;
import com.weldania.fi.custom.BusInfoView;
import com.weldania.fi.models.BusLine;
import com.weldania.fi.service.MopsiBusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * List of bus lines, one BusInfoView per row; tapping a row shows that line on the bus map.
 */
public class BusAdapter extends BaseAdapter {

    private Context context;
    /**
     * A copy, because the bus manager's list is cleared for a new query while this adapter may
     * still be shown.
     */
    private List<BusLine> lines;

    public BusAdapter(Context context, List<BusLine> lines) {
        this.context = context;
        this.lines = new ArrayList<BusLine>(lines);
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BusInfoView row = (BusInfoView) convertView;
        if (row == null) {
            row = new BusInfoView(context);
            // Only new rows are registered; recycled rows already are.
            MopsiEventManager.register(row);
        }
        row.setBus(lines.get(position));

        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bus map reads the position from the bus manager's list, so a row from an
                // older query is not opened.
                List<BusLine> current = MopsiBusManager.getServices();
                if (position < current.size() && current.get(position) == lines.get(position)) {
                    ActivityUtils.showBusMapActivity(context, position);
                }
            }
        });
        return row;
    }
}
