/*
 * Breeding event whose only mutable state is the child and the canceled flag; the parents and the
 * player cause are fixed at construction.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;
import com.melrodex.platform.bus.ICancellableEvent;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Fired when two parents breed. The bridges read the child back after the post, so a listener
 * may replace it; canceling spawns no child.
 */
public class BabyEntitySpawnEvent extends Event implements ICancellableEvent {
    /**
     * Typed Mob rather than AgeableMob, unlike the child.
     */
    private final Mob parentA;
    private final Mob parentB;
    /**
     * Nullable both on entry and after listeners: the poster may pass none, and setChild accepts
     * null.
     */
    @Nullable private AgeableMob child;
    @Nullable private final Player causedBy;

    public BabyEntitySpawnEvent(Mob parentA, Mob parentB, @Nullable AgeableMob child, @Nullable Player causedBy) {
        this.parentA = parentA;
        this.parentB = parentB;
        this.child = child;
        this.causedBy = causedBy;
    }

    public Mob getParentA() { return parentA; }

    public Mob getParentB() { return parentB; }

    @Nullable public AgeableMob getChild() { return child; }

    /**
     * Stores the given mob, null included, without checks; the last listener's value wins.
     */
    public void setChild(@Nullable AgeableMob child) { this.child = child; }

    /** The player who fed the parents, or null when breeding had no player cause. */
    @Nullable public Player getCausedByPlayer() { return causedBy; }
}
