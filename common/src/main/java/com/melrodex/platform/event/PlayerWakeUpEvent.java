/*
 * Informs listeners that a player got out of bed and passes along two flags unchanged. The event
 * is neither cancellable nor writable, so handlers can only react.
 */
package com.melrodex.platform.event;

import net.minecraft.world.entity.player.Player;

/** Fired when a player leaves a bed. */
public class PlayerWakeUpEvent extends PlayerEvent {
    private final boolean wakeImmediately;
    private final boolean updateLevel;

    /**
     * Both flags are stored as given; nothing here derives or checks them.
     */
    public PlayerWakeUpEvent(Player player, boolean wakeImmediately, boolean updateLevel) {
        super(player);
        this.wakeImmediately = wakeImmediately;
        this.updateLevel = updateLevel;
    }

    /** True when the sleep timer was skipped rather than run out. */
    public boolean wakeImmediately() { return wakeImmediately; }

    /** True when the level's sleeping-player count is updated, i.e. a normal wake-up. */
    public boolean updateLevel() { return updateLevel; }
}
