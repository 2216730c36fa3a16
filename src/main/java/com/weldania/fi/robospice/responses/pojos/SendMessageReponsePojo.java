package com.weldania.fi.robospice.responses.pojos;

/**
 * Send message response. Nothing is read from it, but the reply must still be a JSON object.
 */
public class SendMessageReponsePojo {

}
