/*
 * Loads the most recent messages exchanged between the user and one receiver and reports them
 * through MopsiEventManager. newInstance fills a pojo with the user id, the current time, the
 * receiver id and a limit of 10. The receiver id is also kept on the request and handed to the
 * listener, so that both the success and failure events say which conversation they belong to.
 * execute queues the request on the activity's spice manager.
 */
package com.weldania.fi.robospice.requests;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.events.GetHistoryMessageFailedEvent;
import com.weldania.fi.events.GetHistoryMessageSuccessEvent;
import com.weldania.fi.robospice.requests.pojos.GetHistoryMessageRequestPojo;
import com.weldania.fi.robospice.responses.pojos.GetMessageResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import roboguice.util.temp.Ln;

/**
 * 
 * This class requests the recent message history between this user and a given receiver
 * from server
 */
public class MopsiGetHistoryMessageRequest extends MopsiHttpJsonRequest<GetMessageResponsePojo>
{
    //receiver for whom to retrieve the message
    private int receiverId;

    
    public static MopsiGetHistoryMessageRequest newInstance(int userid, int receiverId)
    {
        GetHistoryMessageRequestPojo requestPojo = new GetHistoryMessageRequestPojo();
        requestPojo.setUserid(userid);
        // This timestamp is the current time in milliseconds written as a decimal string, unlike
        // the second-based timestamps used by other requests.
        requestPojo.setTimestamp(String.format("%d", System.currentTimeMillis()));
        requestPojo.setReceiverid(receiverId);
        // At most 10 messages are asked for.
        requestPojo.setLimit(10);

        return new MopsiGetHistoryMessageRequest(requestPojo, receiverId);
    }

   
    private MopsiGetHistoryMessageRequest(GetHistoryMessageRequestPojo requestPojo, int receiverId) 
    {
        super(GetMessageResponsePojo.class, requestPojo);
        // Kept only so that execute can pass it on to the listener.
        this.receiverId = receiverId;
    }
    
    /**
     * Return the original request itself, or null in offline mode
     */
    public MopsiGetHistoryMessageRequest execute()
    {
        // Offline mode returns null and posts neither event.
        AbsMopsiRequestListener<GetMessageResponsePojo> requestListener = new GetHistoryMessageRequestListener(receiverId);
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
    
    /**
     * Holds receiverId so that any listener of the event bus can match the result to an open
     * conversation.
     */
    private static class GetHistoryMessageRequestListener extends AbsMopsiRequestListener<GetMessageResponsePojo>
    {
        private int receiverId;
        
        public GetHistoryMessageRequestListener(int receiverId)
        {
            this.receiverId = receiverId;
        }

        @Override
        public void onRequestSuccess(GetMessageResponsePojo result) 
        {
            MopsiEventManager.postEvent(new GetHistoryMessageSuccessEvent(result.toMessageCollection(), receiverId));
        }
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // The failure is logged and then announced, so subscribers can react for that
            // receiver.
            Ln.e(spiceException);
            MopsiEventManager.postEvent(new GetHistoryMessageFailedEvent(receiverId));
        }
        
    }
    
}
