// Stand-in for Minecraft's Equippable: written from this mod's calls, not the real class.
package net.minecraft.world.item.equipment;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** An item that can be worn in a slot; right-click swaps it with what is worn there. */
public record Equippable(EquipmentSlot slot, @Nullable Holder<SoundEvent> equipSound, boolean swappable) {
    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public InteractionResult swapWithEquipmentSlot(ItemStack stack, Player player, InteractionHand hand) {
        if (!swappable) return InteractionResult.PASS;
        ItemStack worn = player.getItemBySlot(slot);
        // Only an identical worn item fails here; Minecraft also fails when the worn item is
        // enchanted to prevent armor change, unless the player is creative.
        if (ItemStack.isSameItemSameComponents(stack, worn)) return InteractionResult.FAIL;
        player.setItemSlot(slot, stack.copyWithCount(1));
        ItemStack back = worn.copy();
        stack.shrink(1);
        if (stack.isEmpty()) {
            player.setItemInHand(hand, back);
        } else if (!back.isEmpty() && !player.getInventory().add(back)) {
            player.drop(back, false);
        }
        return InteractionResult.SUCCESS;
    }

    public static final class Builder {
        private final EquipmentSlot slot;
        @Nullable private Holder<SoundEvent> equipSound;
        private boolean swappable = true;

        Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder setEquipSound(Holder<SoundEvent> sound) {
            this.equipSound = sound;
            return this;
        }

        public Builder setSwappable(boolean swappable) {
            this.swappable = swappable;
            return this;
        }

        public Equippable build() {
            return new Equippable(slot, equipSound, swappable);
        }
    }
}
