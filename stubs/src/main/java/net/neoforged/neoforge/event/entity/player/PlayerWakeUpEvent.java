// Stand-in for NeoForge's PlayerWakeUpEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/**
 * Extends Event directly, where NeoForge's extends PlayerEvent.
 */
public class PlayerWakeUpEvent extends Event {
    private final Player entity;
    private final boolean wakeImmediately;
    private final boolean updateLevel;
    public PlayerWakeUpEvent(Player entity, boolean wakeImmediately, boolean updateLevel) {
        this.entity = entity;
        this.wakeImmediately = wakeImmediately;
        this.updateLevel = updateLevel;
    }
    public Player getEntity() { return entity; }
    public boolean wakeImmediately() { return wakeImmediately; }
    public boolean updateLevel() { return updateLevel; }
}
