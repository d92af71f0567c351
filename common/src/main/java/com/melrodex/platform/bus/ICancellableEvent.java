/*
 * Lets an event type opt into cancellation by reading and writing the canceled field on Event
 * through a cast of this, so an implementor that is not an Event throws ClassCastException.
 */
package com.melrodex.platform.bus;

/**
 * Implemented by events that listeners may cancel. The flag itself lives in {@link Event}; the
 * defaults only read and write it, so an implementor must extend Event.
 */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
