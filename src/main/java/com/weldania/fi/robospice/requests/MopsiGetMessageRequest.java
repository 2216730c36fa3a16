/*
 * Fetches the messages received by one user and publishes them as a GetMessageSuccessEvent through
 * MopsiEventManager. newInstance sends only the user id. execute queues the request on the
 * activity's spice manager, and a listener converts the response into a message collection.
 */
package com.weldania.fi.robospice.requests;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.events.GetMessageSuccessEvent;
import com.weldania.fi.robospice.requests.pojos.GetMessageRequestPojo;
import com.weldania.fi.robospice.responses.pojos.GetMessageResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import roboguice.util.temp.Ln;

/**
 * 
 * This class performs the get_message request to obtain all messages received for this user
 * from server
 */
public class MopsiGetMessageRequest extends MopsiHttpJsonRequest<GetMessageResponsePojo>
{
    public static MopsiGetMessageRequest newInstance(int userid)
    {
        GetMessageRequestPojo requestPojo = new GetMessageRequestPojo();
        requestPojo.setUserid(userid);
        return new MopsiGetMessageRequest(requestPojo);
    }

   
    private MopsiGetMessageRequest(GetMessageRequestPojo requestPojo) 
    {
        super(GetMessageResponsePojo.class, requestPojo);
    }
    
    /**
     * Return the original request itself, or null in offline mode
     */
    public MopsiGetMessageRequest execute()
    {
        // Offline mode returns null and nothing is posted.
        AbsMopsiRequestListener<GetMessageResponsePojo> requestListener = new GetMessageRequestListener();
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
    
    private static class GetMessageRequestListener extends AbsMopsiRequestListener<GetMessageResponsePojo>
    {
        public GetMessageRequestListener()
        {

        }

        @Override
        public void onRequestSuccess(GetMessageResponsePojo result) 
        {
            // The response is converted with toMessageCollection, the same conversion the history
            // request uses.
            MopsiEventManager.postEvent(new GetMessageSuccessEvent(result.toMessageCollection()));
        }
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // Failures are only logged, and no event is posted, so subscribers waiting for
            // messages get no signal.
            Ln.e(spiceException);
        }
        
    }
    
}
