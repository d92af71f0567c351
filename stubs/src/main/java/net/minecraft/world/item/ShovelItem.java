// Stand-in for Minecraft's ShovelItem: written from this mod's calls, not the real class.
package net.minecraft.world.item;

import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

/** A shovel: of its actions the mod asks only whether it douses a fire. */
public class ShovelItem extends Item {
    public ShovelItem(Properties properties) {
        super(properties);
    }

    /** NeoForge's item abilities: a shovel douses fires. */
    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        // Only douse here; NeoForge's shovel also answers true for digging and flattening.
        return ability == ItemAbilities.SHOVEL_DOUSE;
    }
}
