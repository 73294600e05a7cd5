/*
 * Wraps one message count in a final field so it can travel as a single event object.
 */
package com.zennolor.ponyclub.model.event;

import com.zennolor.ponyclub.model.MessageCount;

public class MessageCountEvent {
    public final MessageCount messageCount;

    public MessageCountEvent(MessageCount messageCount) {
        this.messageCount = messageCount;
    }
}
