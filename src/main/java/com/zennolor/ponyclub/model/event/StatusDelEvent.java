/*
 * Holds one status in a final field, as an event payload that differs from the other status events
 * only by type.
 */
package com.zennolor.ponyclub.model.event;

import com.zennolor.ponyclub.model.Status;

public class StatusDelEvent {
    public final Status status;

    public StatusDelEvent(Status status) {
        this.status = status;
    }
}
