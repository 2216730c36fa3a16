/*
 * Fetches the friends view for a user and publishes the parsed result as a
 * FriendsRequestSuccessEvent. newInstance picks between a full pojo with position data and a
 * reduced one that has only the user id, depending on whether the LatLng is valid. execute queues
 * the request on the activity's spice manager. The listener turns the response into the user's own
 * counters, a list of Friend models and a filtered list of MopsiAction events.
 */
package com.weldania.fi.robospice.requests;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.common.util.MapUtils;
import com.weldania.fi.events.FriendsRequestFailedEvent;
import com.weldania.fi.events.FriendsRequestSuccessEvent;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.models.Friend;
import com.weldania.fi.models.MeUpdateInfo;
import com.weldania.fi.models.MopsiAction;
import com.weldania.fi.robospice.requests.pojos.GetFriendsRequestPojo;
import com.weldania.fi.robospice.requests.pojos.GetFriendsRequestWithoutGpsPojo;
import com.weldania.fi.robospice.responses.pojos.EventPojo;
import com.weldania.fi.robospice.responses.pojos.FriendPojo;
import com.weldania.fi.robospice.responses.pojos.GetFriendsResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.client.HttpClientErrorException;

import roboguice.util.temp.Ln;

/**
 * 
 * This class performs the get_friends request to obtain all the friend information
 */
public class MopsiGetFriendsRequest extends MopsiHttpJsonRequest<GetFriendsResponsePojo>
{
    
    /**
     * The timestamp is in seconds, because two hours are subtracted from it as 7200 seconds.
     */
    public static MopsiGetFriendsRequest newInstance(int userid, LatLng latlng, double altitude, double accuracy, long timestamp)
    {
        Object requestPojo = null;
        
        if(MapUtils.isValidLatLng(latlng))
        {
            // For example, timestamp 10000 gives recent 2800, which asks for activity from the
            // last two hours; duration is always 0.
            requestPojo = new GetFriendsRequestPojo();
            ((GetFriendsRequestPojo) requestPojo).setUserid(userid);
            ((GetFriendsRequestPojo)requestPojo).setLat(latlng.latitude);
            ((GetFriendsRequestPojo)requestPojo).setLon(latlng.longitude);
            ((GetFriendsRequestPojo) requestPojo).setAlt(altitude);
            ((GetFriendsRequestPojo) requestPojo).setAccuracy(accuracy);
            ((GetFriendsRequestPojo)requestPojo).setTimestamp(timestamp);
            //recent information for the last two hours
            ((GetFriendsRequestPojo)requestPojo).setRecent(timestamp - 2 * 60 * 60);
            ((GetFriendsRequestPojo)requestPojo).setDuration(0);
        }
        else
        {
            // Without a valid position only the user id and the recent bound are sent, so the
            // server gets no coordinates at all.
            requestPojo = new GetFriendsRequestWithoutGpsPojo();
            ((GetFriendsRequestWithoutGpsPojo) requestPojo).setUserid(userid);
            //recent information for the last two hours
            ((GetFriendsRequestWithoutGpsPojo)requestPojo).setRecent(timestamp - 2 * 60 * 60);
        }

        return new MopsiGetFriendsRequest(requestPojo);
    }

   
    /**
     * The pojo is typed as Object so that either of the two pojo classes can be passed on to the
     * parent.
     */
    private MopsiGetFriendsRequest(Object requestPojo) 
    {
        super(GetFriendsResponsePojo.class, requestPojo);
    }
    
    /**
     * Return the original request itself, or null in offline mode
     */
    public MopsiGetFriendsRequest execute()
    {
        AbsMopsiRequestListener<GetFriendsResponsePojo> requestListener = new GetFriendsRequestListener();
        // Offline mode returns null, and neither success nor failure events are posted.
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
    
    private static class GetFriendsRequestListener extends AbsMopsiRequestListener<GetFriendsResponsePojo>
    {

        @Override
        public void onRequestSuccess(GetFriendsResponsePojo result) 
        {
            MeUpdateInfo meUpdateInfo = new MeUpdateInfo();
            // The list is pre-sized to the number of friends; getFriends must be non-null here,
            // otherwise this line throws before anything is posted.
            ArrayList<Friend> friendCollection = new ArrayList<Friend>(result.getFriends().size());
            
            // When there is no me block, meUpdateInfo keeps its default counts.
            if(result.getMe() != null)
            {
                if(result.getMe().getMessage() != null)
                {
                    // parseInt throws NumberFormatException if the message value is not a decimal
                    // integer string.
                    meUpdateInfo.setMessageCount(Integer.parseInt(result.getMe().getMessage()));
                }
                
                if(result.getMe().getPhotoNumber() != null)
                {
                    // Photo and route counts may arrive as a non-String JSON value; any such value
                    // is stored as 0, and a String value is parsed.
                    if(result.getMe().getPhotoNumber() instanceof String){
                        meUpdateInfo.setPhotoCount(Integer.parseInt((String)result.getMe().getPhotoNumber()));
                    }else{
                        meUpdateInfo.setPhotoCount(0);
                    }
                }
                
                if(result.getMe().getRouteNumber() != null)
                {
                    if(result.getMe().getRouteNumber() instanceof String){
                        meUpdateInfo.setRouteCount(Integer.parseInt((String)result.getMe().getRouteNumber()));
                    }else{
                        meUpdateInfo.setRouteCount(0);
                    }
                }
            }
            
            long serverTime = result.getServerTime();
            
            //obtain information about other friends from server's response
            for (FriendPojo friendPojo : result.getFriends())
            {
                Friend friend = friendPojo.toFriend();
                friendCollection.add(friend);
            }
            
            //obtain event information
            List<MopsiAction> mopsiActions = new ArrayList<MopsiAction>();
            // getEventInfo, getResult and getEvents are dereferenced in a chain, so each one must
            // be non-null.
            for(EventPojo eventPojo: result.getEventInfo().getResult().getEvents())
            {
                MopsiAction mopsiAction = eventPojo.toMopsiAction();
                // An action is kept only if it has a type; of the MEETING actions, only the
                // representative ones are kept.
                if(mopsiAction.getType() != null && 
                   (mopsiAction.getType() != MopsiAction.EVENT_TYPE.MEETING || mopsiAction.isRepresentative()))
                {
                    mopsiActions.add(eventPojo.toMopsiAction());
                }
            }
            
            MopsiEventManager.postEvent(new FriendsRequestSuccessEvent(serverTime, meUpdateInfo, friendCollection, mopsiActions));
        }
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            if(spiceException.getCause() instanceof HttpClientErrorException)
            {
                //send network exception
                MopsiEventManager.postEvent(new NetworkUnreachableEvent());    
            }
            else
            {   
                Ln.e(spiceException);
            }
            // FriendsRequestFailedEvent is posted on every failure, after NetworkUnreachableEvent
            // when the cause is a client HTTP error.
            MopsiEventManager.postEvent(new FriendsRequestFailedEvent());
        }
        
    }
    
}
