/*
 * Fetches a range of a user's photos and hands them back as GeoPhoto models through a
 * caller-supplied listener. newInstance puts the user id and the start and end ids into a request
 * pojo. execute queues the request on the activity's spice manager, wrapped in an adapter that
 * converts the response pojo into a photo collection.
 */
package com.weldania.fi.robospice.requests;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.Settings;
import com.weldania.fi.models.GeoPhoto;
import com.weldania.fi.robospice.requests.pojos.GetPhotoCollectionRequestPojo;
import com.weldania.fi.robospice.responses.pojos.GetPhotoCollectionResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Collection;

import roboguice.util.temp.Ln;

/**
 * 
 * A request for getting a collection of a user's photos from Mopsi server
 */
public class MopsiGetPhotoCollectionRequest extends MopsiHttpJsonRequest<GetPhotoCollectionResponsePojo>{
    public interface MopsiGetPhotoCollectionRequestListener
    {
        void onRequestSuccess(Collection<GeoPhoto> photoCollection);
        void onRequestFail();
    }
    
    /**
     * Converts the response before calling the listener; a null listener makes both outcomes
     * silent apart from the failure log.
     */
    private static class GetPhotoCollectionRequestListener extends AbsMopsiRequestListener<GetPhotoCollectionResponsePojo>
    {
        private MopsiGetPhotoCollectionRequestListener listener;
        public GetPhotoCollectionRequestListener(MopsiGetPhotoCollectionRequestListener listener)
        {
            this.listener = listener;
        }
        @Override
        public void onRequestSuccess(GetPhotoCollectionResponsePojo result) 
        {
            if(listener != null)
            {
                listener.onRequestSuccess(result.toPhotoCollection());
            }
        }
        @Override
        public void onRequestFailure(SpiceException spiceException) 
        {
            // The log entry is written even when no listener is set.
            Ln.e(spiceException);
            if(listener != null)
            {
                listener.onRequestFail();
            }
        }
    }
    
    /**
     * startid and endid are passed on as given; this code neither orders nor checks them.
     */
    public static MopsiGetPhotoCollectionRequest newInstance(int userid, int startid, int endid)
    {
        GetPhotoCollectionRequestPojo requestPojo = new GetPhotoCollectionRequestPojo();
        requestPojo.setUserid(userid);
        requestPojo.setStartid(startid);
        requestPojo.setEndid(endid);
        return new MopsiGetPhotoCollectionRequest(requestPojo);
    }

    private MopsiGetPhotoCollectionRequest(GetPhotoCollectionRequestPojo requestPojo) 
    {
        super(GetPhotoCollectionResponsePojo.class, requestPojo);
    }
    
    public MopsiGetPhotoCollectionRequest execute(MopsiGetPhotoCollectionRequestListener listener)
    {
        AbsMopsiRequestListener<GetPhotoCollectionResponsePojo> requestListener = new GetPhotoCollectionRequestListener(listener);
        // Offline mode returns null and never calls the listener.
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
