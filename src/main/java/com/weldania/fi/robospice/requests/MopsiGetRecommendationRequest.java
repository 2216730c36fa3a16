/*
 * Requests recommended services near a user's position and reports the outcome through
 * MopsiEventManager events. newInstance sends the user id and the coordinates. execute queues the
 * request on the activity's spice manager. On success the listener posts the response converted to
 * a service collection; on failure it distinguishes client HTTP errors from other failures.
 */
package com.weldania.fi.robospice.requests;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.events.GetRecommendationFailedEvent;
import com.weldania.fi.events.GetRecommendationSuccessEvent;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.robospice.requests.pojos.GetRecommendationRequestPojo;
import com.weldania.fi.robospice.responses.pojos.GetRecommendationResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.springframework.web.client.HttpClientErrorException;

import roboguice.util.temp.Ln;

/**
 * 
 * Recommendation request
 */

public class MopsiGetRecommendationRequest extends MopsiHttpJsonRequest<GetRecommendationResponsePojo> 
{
    /**
     * latlng must be non-null because its fields are read directly; unlike the friends request,
     * its validity is not checked.
     */
    public static MopsiGetRecommendationRequest newInstance(int userid, LatLng latlng)
    {
        GetRecommendationRequestPojo requestPojo = new GetRecommendationRequestPojo();
        requestPojo.setUserid(userid);
        requestPojo.setLat(latlng.latitude);
        requestPojo.setLon(latlng.longitude);
        return new MopsiGetRecommendationRequest(requestPojo);
    }

    private MopsiGetRecommendationRequest(GetRecommendationRequestPojo requestPojo) 
    {
        super(GetRecommendationResponsePojo.class, requestPojo);
    }
    
    /**
     * Execute the request and get the result; returns null in offline mode
     */
    public MopsiGetRecommendationRequest execute()
    {
        AbsMopsiRequestListener<GetRecommendationResponsePojo> requestListener = new GetRecommendationRequestListener();
        // Offline mode returns null and posts no event.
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
    
    private static class GetRecommendationRequestListener extends AbsMopsiRequestListener<GetRecommendationResponsePojo>
    {
        @Override
        public void onRequestSuccess(GetRecommendationResponsePojo result) 
        {
            MopsiEventManager.postEvent(new GetRecommendationSuccessEvent(result.toServiceCollection()));
        }
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // A cause of HttpClientErrorException posts only NetworkUnreachableEvent; any other
            // failure posts GetRecommendationFailedEvent and is logged.
            if(spiceException.getCause() instanceof HttpClientErrorException)
            {
                //send network exception
                MopsiEventManager.postEvent(new NetworkUnreachableEvent());
            }
            else
            {
                MopsiEventManager.postEvent(new GetRecommendationFailedEvent());
                Ln.e(spiceException);
            }
        }
    }
    
}
