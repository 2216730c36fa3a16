/*
 * Wraps the "result" JSON object, which the parser maps through @Key into an EventResultPojo
 * holding the events.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;

public class EventInfoPojo {

    @Key
    private EventResultPojo result;

    public EventResultPojo getResult() {
        return result;
    }

    public void setResult(EventResultPojo result) {
        this.result = result;
    }
}
