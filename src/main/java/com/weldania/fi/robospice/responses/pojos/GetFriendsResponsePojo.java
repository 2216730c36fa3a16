/*
 * Maps the top-level friends response: the caller's own data, event information, the friend list,
 * and the server time taken from the "server_time" key. toFriendCollection converts the friend
 * list into Friend models.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;
import com.weldania.fi.models.Friend;

import java.util.List;
import java.util.Vector;

public class GetFriendsResponsePojo {

    @Key
    private MePojo me;
    @Key
    private EventInfoPojo eventInfo;
    @Key
    private List<FriendPojo> friends;
    /**
     * The field stays 0 when the key is absent, since it is a primitive long.
     */
    @Key(value = "server_time")
    private long serverTime;

    public EventInfoPojo getEventInfo() {
        return eventInfo;
    }

    public void setEventInfo(EventInfoPojo eventInfo) {
        this.eventInfo = eventInfo;
    }

    public List<FriendPojo> getFriends() {
        return friends;
    }

    public void setFriends(List<FriendPojo> friends) {
        this.friends = friends;
    }

    /**
     * friends must not be null. Friends are converted in list order by FriendPojo.toFriend. A
     * parse failure in any entry propagates, so no partial collection is returned.
     */
    public Vector<Friend> toFriendCollection() {
        Vector<Friend> collection = new Vector<Friend>(friends.size());

        for (int i = 0; i < friends.size(); i++) {
            collection.add(friends.get(i).toFriend());
        }

        return collection;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public MePojo getMe() {
        return me;
    }

    public void setMe(MePojo me) {
        this.me = me;
    }
}
