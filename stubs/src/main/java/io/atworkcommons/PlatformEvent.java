/*
 * Stand-in for io.atworkcommons' PlatformEvent, which no registry here serves.
 * Records when the event was made, in epoch milliseconds.
 */
package io.atworkcommons;

import java.io.Serializable;

public abstract class PlatformEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long occurredTime;

    protected PlatformEvent() {
        this.occurredTime = System.currentTimeMillis();
    }

    public long occurredTime() {
        return occurredTime;
    }

}
