/*
 * Asks the server for the address of a GPS position and hands back only the address string.
 * newInstance copies the user id, coordinates, altitude, accuracy and timestamp into a request
 * pojo, and the parent request turns the JSON response into GetAddressResponsePojo. execute queues
 * the request on the activity's spice manager, and an adapter forwards the outcome to a
 * MopsiGetAddressRequestListener.
 */
package com.weldania.fi.robospice.requests;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.Settings;
import com.weldania.fi.robospice.requests.pojos.GetAddressRequestPojo;
import com.weldania.fi.robospice.responses.pojos.GetAddressResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * 
 * A request for getting GPS address from Mopsi server
 */
public class MopsiGetAddressRequest extends MopsiHttpJsonRequest<GetAddressResponsePojo>{
    public interface MopsiGetAddressRequestListener
    {
        void onRequestSuccess(String address);
        void onRequestFail();
    }
    
    /**
     * Reduces the response pojo to its address string; a null listener means both outcomes are
     * dropped, and failures are not logged here.
     */
    private static class GetAddressRequestListener extends AbsMopsiRequestListener<GetAddressResponsePojo>
    {
        private MopsiGetAddressRequestListener listener;
        public GetAddressRequestListener(MopsiGetAddressRequestListener listener)
        {
            this.listener = listener;
        }
        @Override
        public void onRequestSuccess(GetAddressResponsePojo result) 
        {
            if(listener != null)
            {
                listener.onRequestSuccess(result.getAddress());
            }
        }
        @Override
        public void onRequestFailure(SpiceException spiceException) 
        {
            if(listener != null)
            {
                listener.onRequestFail();
            }
        }
    }
    
    /**
     * latlng must be non-null because its fields are read directly; altitude, accuracy and
     * timestamp are copied without any checks.
     */
    public static MopsiGetAddressRequest newInstance(int userid, LatLng latlng, double altitude, double accuracy, long timestamp)
    {
        GetAddressRequestPojo requestPojo = new GetAddressRequestPojo();
        requestPojo.setUserid(userid);
        requestPojo.setLat(latlng.latitude);
        requestPojo.setLon(latlng.longitude);
        requestPojo.setAlt(altitude);
        requestPojo.setAccuracy(accuracy);
        requestPojo.setTimestamp(timestamp);
        return new MopsiGetAddressRequest(requestPojo);
    }

    private MopsiGetAddressRequest(GetAddressRequestPojo requestPojo) 
    {
        super(GetAddressResponsePojo.class, requestPojo);
    }
    
    public MopsiGetAddressRequest execute(MopsiGetAddressRequestListener listener)
    {
        AbsMopsiRequestListener<GetAddressResponsePojo> requestListener = new GetAddressRequestListener(listener);
        // Offline mode queues nothing and returns null, and the listener never hears back.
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
}
