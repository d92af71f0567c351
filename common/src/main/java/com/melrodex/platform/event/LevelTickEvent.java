/*
 * Carries the level being ticked to bus listeners. The abstract base holds the level, and Post,
 * the only phase, just passes it through.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;

import net.minecraft.world.level.Level;

/** Per-level tick; the bridges post only {@link Post}, after the level has ticked. */
public abstract class LevelTickEvent extends Event {
    private final Level level;

    /**
     * Protected, so only phase subclasses such as Post can be created.
     */
    protected LevelTickEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() { return level; }

    public static class Post extends LevelTickEvent {
        public Post(Level level) {
            super(level);
        }
    }
}
