/*
 * Requests bus information for a position and time and reports the outcome through
 * MopsiEventManager events instead of a callback. newInstance fills a request pojo with the
 * coordinates, the raw timestamp and an HHmm time string taken from it. execute queues the request
 * on the activity's spice manager. On success the listener posts the response converted to a
 * service collection; on failure it posts either a network-unreachable event or a bus-failed
 * event.
 */
package com.weldania.fi.robospice.requests;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.events.GetBusFailedEvent;
import com.weldania.fi.events.GetBusSuccessEvent;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.robospice.requests.pojos.GetBusRequestPojo;
import com.weldania.fi.robospice.responses.pojos.GetBusResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Date;

import org.springframework.web.client.HttpClientErrorException;

import roboguice.util.temp.Ln;

/**
 * 
 * Bus information request
 */

public class MopsiGetBusRequest extends MopsiHttpJsonRequest<GetBusResponsePojo> 
{
    public static MopsiGetBusRequest newInstance(LatLng latlng, long timestamp)
    {
        GetBusRequestPojo requestPojo = new GetBusRequestPojo();
        requestPojo.setLatitude(latlng.latitude);
        requestPojo.setLongitude(latlng.longitude);
        
        // The raw timestamp is sent as it is, in seconds, alongside the derived time string.
        requestPojo.setTimestamp(timestamp);
        //the timestamp is in seconds, Date expects milliseconds
        Date date = new Date(timestamp * 1000);
        // Date's getHours and getMinutes use the device's default time zone, and %02d pads each
        // part, so 9:05 local time becomes "0905".
        requestPojo.setTime(String.format("%02d%02d", date.getHours(), date.getMinutes()));
        return new MopsiGetBusRequest(requestPojo);
    }

    private MopsiGetBusRequest(GetBusRequestPojo requestPojo) 
    {
        super(GetBusResponsePojo.class, requestPojo);
    }
    
    /**
     * Execute the request and get the result; returns null in offline mode
     */
    public MopsiGetBusRequest execute()
    {
        AbsMopsiRequestListener<GetBusResponsePojo> requestListener = new GetBusRequestListener();
        // Offline mode posts no event at all and returns null.
        if(Settings.isOnlineMode())
        {
            MopsiApplication.getActivitySpiceManager().execute(this, requestListener);
            return this;
        }
        else
        {
            return null;
        }
        
    }
    
    private static class GetBusRequestListener extends AbsMopsiRequestListener<GetBusResponsePojo>
    {
        @Override
        public void onRequestSuccess(GetBusResponsePojo result) 
        {
            MopsiEventManager.postEvent(new GetBusSuccessEvent(result.toServiceCollection()));
        }
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // A cause of HttpClientErrorException posts only NetworkUnreachableEvent;
            // GetBusFailedEvent and the log entry are reserved for every other failure.
            if(spiceException.getCause() instanceof HttpClientErrorException)
            {
                //send network exception
                MopsiEventManager.postEvent(new NetworkUnreachableEvent());
            }
            else
            {
                MopsiEventManager.postEvent(new GetBusFailedEvent());
                Ln.e(spiceException);
            }
        }
    }
    
}
