// Stand-in for NeoForge's PlayerXpEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerXpEvent extends Event {
    /**
     * Extends Event, not PlayerXpEvent as in NeoForge.
     */
    public static class XpChange extends Event implements ICancellableEvent {
        private final Player entity;
        private int amount;
        public XpChange(Player entity, int amount) {
            this.entity = entity;
            this.amount = amount;
        }
        public Player getEntity() { return entity; }
        public int getAmount() { return amount; }
        public void setAmount(int amount) { this.amount = amount; }
    }
}
