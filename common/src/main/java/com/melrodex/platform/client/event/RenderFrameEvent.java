/*
 * Pre and Post keep all state in the base class and differ only by type; both carry the frame's
 * DeltaTracker.
 */
package com.melrodex.platform.client.event;

import com.melrodex.platform.bus.Event;

import net.minecraft.client.DeltaTracker;

/** Fired around each rendered frame: {@link Pre} before anything is drawn, {@link Post} after. */
public abstract class RenderFrameEvent extends Event {
    /**
     * Named partialTick but holds a DeltaTracker; listeners ask it for the partial tick rather
     * than reading a float.
     */
    private final DeltaTracker partialTick;

    protected RenderFrameEvent(DeltaTracker partialTick) {
        this.partialTick = partialTick;
    }

    public DeltaTracker getPartialTick() { return partialTick; }

    public static class Pre extends RenderFrameEvent {
        public Pre(DeltaTracker partialTick) {
            super(partialTick);
        }
    }

    public static class Post extends RenderFrameEvent {
        public Post(DeltaTracker partialTick) {
            super(partialTick);
        }
    }
}
