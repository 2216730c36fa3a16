package com.weldania.fi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.common.util.ActivityUtils;
import com.weldania.fi.custom.ServiceInfoView;
import com.weldania.fi.models.MopsiService;
import com.weldania.fi.service.MopsiServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * List of services and photos found by the guide, one ServiceInfoView per row; tapping a row
 * shows it on the service map.
 */
public class MopsiServiceAdapter extends BaseAdapter {

    private Context context;
    /**
     * A copy, because the service manager's list is cleared for a new query while this adapter
     * may still be shown.
     */
    private List<MopsiService> services;

    public MopsiServiceAdapter(Context context, List<MopsiService> services) {
        this.context = context;
        this.services = new ArrayList<MopsiService>(services);
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ServiceInfoView row = (ServiceInfoView) convertView;
        if (row == null) {
            row = new ServiceInfoView(context);
            // Only new rows are registered; recycled rows already are.
            MopsiEventManager.register(row);
        }
        row.setServiceInfo(services.get(position));

        // The row handles the tap itself, as its rating buttons would take the list's item clicks.
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The service map reads the position from the service manager's list, so a row
                // from an older query is not opened.
                List<MopsiService> current = MopsiServiceManager.getServices();
                if (position < current.size() && current.get(position) == services.get(position)) {
                    ActivityUtils.showServiceMapActivity(context, position);
                }
            }
        });
        return row;
    }
}
