/*
 * Maps the "messages" list of a message response, and toMessageCollection converts it into Message
 * models through MessagePojo.toMessage.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;
import com.weldania.fi.models.Message;

import java.util.ArrayList;
import java.util.List;

public class GetMessageResponsePojo {

    @Key
    private List<MessagePojo> messages;

    public List<MessagePojo> getMessages() {
        return messages;
    }

    public void setMessages(List<MessagePojo> messages) {
        this.messages = messages;
    }

    /**
     * Returns a new ArrayList on each call. It is empty when messages is null, and otherwise holds
     * one Message per entry in the same order.
     */
    public List<Message> toMessageCollection() {
        List<Message> messagesCollection = new ArrayList<>();

        if (messages != null) {
            for (MessagePojo messagePojo : messages) {
                messagesCollection.add(messagePojo.toMessage());
            }

            return messagesCollection;
        } else {
            return messagesCollection;
        }
    }
}
