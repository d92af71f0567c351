package com.melrodex.platform.bus;

/**
 * Base event. Once {@link #canceled} is set, only listeners that receive canceled events are
 * still called.
 */
public abstract class Event {
    /**
     * Package-private, so only the bus and classes in this package read or set it.
     */
    boolean canceled;
}
