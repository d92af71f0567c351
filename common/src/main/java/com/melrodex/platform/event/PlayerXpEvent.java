/*
 * Experience hook built on the player base. XpChange carries an integer point amount that
 * listeners may rewrite and, because it is cancellable, may veto.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.ICancellableEvent;

import net.minecraft.world.entity.player.Player;

/** Experience events of a player; only {@link XpChange} is posted. */
public abstract class PlayerXpEvent extends PlayerEvent {
    protected PlayerXpEvent(Player player) {
        super(player);
    }

    /**
     * Fired before experience points are given. The amount set here is the one granted; canceling
     * grants none.
     */
    public static class XpChange extends PlayerXpEvent implements ICancellableEvent {
        /**
         * No bounds: zero or a negative value is accepted and kept as is.
         */
        private int amount;

        public XpChange(Player player, int amount) {
            super(player);
            this.amount = amount;
        }

        public int getAmount() { return amount; }

        public void setAmount(int amount) { this.amount = amount; }
    }
}
