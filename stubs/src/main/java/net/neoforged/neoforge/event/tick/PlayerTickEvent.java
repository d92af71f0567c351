// Stand-in for NeoForge's PlayerTickEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class PlayerTickEvent extends Event {
    /**
     * Extends Event, not PlayerTickEvent as in NeoForge.
     */
    public static class Post extends Event {
        private final Player entity;
        public Post(Player entity) {
            this.entity = entity;
        }
        public Player getEntity() { return entity; }
    }
}
