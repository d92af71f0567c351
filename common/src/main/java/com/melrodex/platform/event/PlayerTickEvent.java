/*
 * Per-player tick event whose base only forwards the player to PlayerEvent. Post is the single
 * concrete phase and adds no data.
 */
package com.melrodex.platform.event;

import net.minecraft.world.entity.player.Player;

/** Per-player tick; the bridges post only {@link Post}, after the player has ticked. */
public abstract class PlayerTickEvent extends PlayerEvent {
    protected PlayerTickEvent(Player player) {
        super(player);
    }

    public static class Post extends PlayerTickEvent {
        public Post(Player player) {
            super(player);
        }
    }
}
