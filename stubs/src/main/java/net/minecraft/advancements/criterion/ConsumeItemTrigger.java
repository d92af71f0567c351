// Stand-in for Minecraft's ConsumeItemTrigger: written from this mod's calls, not the real class.
package net.minecraft.advancements.criterion;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Fired when a player finishes eating or drinking an item. */
public class ConsumeItemTrigger extends SimpleCriterionTrigger {
    public ConsumeItemTrigger() { super(Identifier.withDefaultNamespace("consume_item")); }

    /**
     * The stack is ignored; the game checks each criterion's item predicate.
     */
    public void trigger(ServerPlayer player, ItemStack stack) { trigger(player); }
}
