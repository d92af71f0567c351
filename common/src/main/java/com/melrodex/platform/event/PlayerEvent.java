/*
 * Serves as the root of the player events. The base keeps the player and returns it, typed as
 * Player, from getEntity, and each nested class adds only what its case needs. StartTracking adds
 * the entity now tracked, and the log-in and log-out events add nothing. BreakSpeed carries a
 * block state, a fixed original speed, a writable new speed and an optional position.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;
import com.melrodex.platform.bus.ICancellableEvent;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/** Base of the events about one player. */
public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    /**
     * Typed as Player, so callers need no cast.
     */
    public Player getEntity() { return player; }

    /** Fired when the player starts receiving updates about {@link #getTarget()}. */
    public static class StartTracking extends PlayerEvent {
        private final Entity target;

        /**
         * The target is the entity being tracked, not the player; the player is the one receiving
         * updates.
         */
        public StartTracking(Player player, Entity target) {
            super(player);
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }

    /**
     * Carries only the player; it cannot be canceled.
     */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    /**
     * Fired when the player's speed at breaking a block is worked out. The new speed starts as the
     * original one; the last value set is the one used. Canceling stops the breaking.
     */
    public static class BreakSpeed extends PlayerEvent implements ICancellableEvent {
        private final BlockState state;
        private final float originalSpeed;
        /**
         * Seeded from the original speed in the constructor, so an untouched event reports no
         * change. For example, an original 4.0 stays 4.0 unless setNewSpeed is called.
         */
        private float newSpeed;
        private final Optional<BlockPos> position;

        /**
         * The Optional is stored without a null check, so callers must pass Optional.empty()
         * rather than null when there is no position.
         */
        public BreakSpeed(Player player, BlockState state, float originalSpeed, Optional<BlockPos> position) {
            super(player);
            this.state = state;
            this.originalSpeed = originalSpeed;
            this.newSpeed = originalSpeed;
            this.position = position;
        }

        public BlockState getState() { return state; }

        public float getOriginalSpeed() { return originalSpeed; }

        public float getNewSpeed() { return newSpeed; }

        public void setNewSpeed(float newSpeed) { this.newSpeed = newSpeed; }

        /** Empty when the speed is asked for without a block position (the Fabric bridge never has one). */
        public Optional<BlockPos> getPosition() { return position; }
    }
}
