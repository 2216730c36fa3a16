/*
 * Request body naming both ends of a message, each as an id and a name, plus the text. It has
 * setters only, so it is filled once and then sent.
 */
package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for sending a message, with the request type preset to "send_msg".
 */
public class SendMessageRequestPojo {

    private int senderId;
    private String senderName;
    private int receiverId;
    private String receiverName;
    private String message;
    /**
     * Has no setter, so every instance carries the same request type.
     */
    private String request_type = "send_msg";

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
