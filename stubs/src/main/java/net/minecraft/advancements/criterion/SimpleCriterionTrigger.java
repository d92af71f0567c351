// Stand-in for Minecraft's SimpleCriterionTrigger: written from this mod's calls, not the real class.
package net.minecraft.advancements.criterion;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** A trigger by id: firing it meets, for the player, every open criterion that names it. */
public class SimpleCriterionTrigger {
    private final Identifier id;

    public SimpleCriterionTrigger(Identifier id) { this.id = id; }

    public Identifier id() { return id; }

    public void trigger(ServerPlayer player) { player.getAdvancements().trigger(id); }
}
