package com.melrodex.platform.client.event;

import com.melrodex.platform.bus.Event;

/** Global client tick, fired before ({@link Pre}) and after ({@link Post}) the tick. */
public abstract class ClientTickEvent extends Event {
    /**
     * Neither phase carries data; listeners choose a phase by the type they subscribe to.
     */
    public static class Pre extends ClientTickEvent {}
    public static class Post extends ClientTickEvent {}
}
