// Stand-in for Fabric's FabricItem: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.item.v1;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface FabricItem {
    default boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        return true;
    }
}
