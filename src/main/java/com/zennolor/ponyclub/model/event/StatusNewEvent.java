/*
 * Holds one status in a final field; CircleApi posts one after a status is created.
 */
package com.zennolor.ponyclub.model.event;

import com.zennolor.ponyclub.model.Status;

public class StatusNewEvent {
    public final Status status;

    public StatusNewEvent(Status status) {
        this.status = status;
    }
}
