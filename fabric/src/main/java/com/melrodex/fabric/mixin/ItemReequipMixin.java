package com.melrodex.fabric.mixin;

import com.melrodex.platform.extensions.IReequipItem;

import net.fabricmc.fabric.api.item.v1.FabricItem;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives Fabric items re-equip animation control ({@link IReequipItem}): items implementing it
 * decide the animation, told whether the selected main-hand slot changed.
 */
@Mixin(Item.class)
abstract class ItemReequipMixin implements FabricItem {

    /** Slot of the previous main-hand component update — the re-equip slot context. */
    @Unique
    private static int nyd$lastSlot = -1;

    /**
     * The static field below is shared by every item and every player, not tracked per player.
     */
    @Override
    public boolean allowComponentsUpdateAnimation(Player player, InteractionHand hand, ItemStack oldStack, ItemStack newStack) {
        if ((Object) this instanceof IReequipItem reequip) {
            boolean slotChanged = false;
            // Off-hand updates never count as a slot change and do not move the remembered slot.
            if (hand == InteractionHand.MAIN_HAND) {
                int slot = player.getInventory().getSelectedSlot();
                // The first main-hand update (last slot still -1) never counts as a change.
                // Example: last 2, now 5 gives true.
                slotChanged = nyd$lastSlot != -1 && slot != nyd$lastSlot;
                nyd$lastSlot = slot;
            }
            return reequip.shouldCauseReequipAnimation(oldStack, newStack, slotChanged);
        }
        return FabricItem.super.allowComponentsUpdateAnimation(player, hand, oldStack, newStack);
    }
}
