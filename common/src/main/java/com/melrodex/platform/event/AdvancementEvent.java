/*
 * Pairs a player with an advancement in an abstract base; the earn event is the only concrete
 * subclass and adds nothing.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.world.entity.player.Player;

/** Advancement events of a player; only {@link AdvancementEarnEvent} is posted. */
public abstract class AdvancementEvent extends Event {
    private final Player player;
    private final AdvancementHolder advancement;

    /**
     * Protected, so only subclasses such as AdvancementEarnEvent create one.
     */
    protected AdvancementEvent(Player player, AdvancementHolder advancement) {
        this.player = player;
        this.advancement = advancement;
    }

    /**
     * Returns the player, under the name getEntity.
     */
    public Player getEntity() { return player; }

    public AdvancementHolder getAdvancement() { return advancement; }

    /** Fired once the player has completed every criterion of the advancement. */
    public static class AdvancementEarnEvent extends AdvancementEvent {
        public AdvancementEarnEvent(Player player, AdvancementHolder advancement) {
            super(player, advancement);
        }
    }
}
