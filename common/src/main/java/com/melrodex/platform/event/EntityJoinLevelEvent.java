/*
 * Holds an entity, the level it is joining and a reload flag for bus listeners. All fields are
 * fixed at construction, so listeners only read them. The cancellable marker lets a handler refuse
 * the addition, and the flag lets it tell a chunk reload from a first arrival.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;
import com.melrodex.platform.bus.ICancellableEvent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Fired when an entity is added to a level; canceling keeps it out. */
public class EntityJoinLevelEvent extends Event implements ICancellableEvent {
    private final Entity entity;
    private final Level level;
    private final boolean loadedFromDisk;

    /**
     * The poster supplies all three values once; the class has no setters.
     */
    public EntityJoinLevelEvent(Entity entity, Level level, boolean loadedFromDisk) {
        this.entity = entity;
        this.level = level;
        this.loadedFromDisk = loadedFromDisk;
    }

    public Entity getEntity() { return entity; }

    public Level getLevel() { return level; }

    /** True when the entity came back with its chunk rather than being newly spawned. */
    public boolean loadedFromDisk() { return loadedFromDisk; }
}
