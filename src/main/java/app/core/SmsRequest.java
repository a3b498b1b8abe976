package app.core;

import java.util.concurrent.atomic.AtomicInteger;

/** One text to send: its id, destination and text, and the number of parts it is sent in. */
class SmsRequest {
    /** Request codes that keep each part's sent intent distinct. */
    static final AtomicInteger requestCodeCounter = new AtomicInteger();

    final long messageId;
    final String destination;
    final String text;
    int partCount;

    SmsRequest(long messageId, String destination, String text) {
        this.messageId = messageId;
        this.destination = destination;
        this.text = text;
    }

    /** Called once partCount is known, before any part is sent. */
    void onPartsCounted() {
    }
}
