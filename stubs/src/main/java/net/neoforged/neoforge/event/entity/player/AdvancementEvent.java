// Stand-in for NeoForge's AdvancementEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class AdvancementEvent extends Event {
    /**
     * Extends Event, where NeoForge's extends AdvancementEvent and through it PlayerEvent.
     */
    public static class AdvancementEarnEvent extends Event {
        private final Player entity;
        private final AdvancementHolder advancement;
        public AdvancementEarnEvent(Player entity, AdvancementHolder advancement) {
            this.entity = entity;
            this.advancement = advancement;
        }
        public Player getEntity() { return entity; }
        public AdvancementHolder getAdvancement() { return advancement; }
    }
}
