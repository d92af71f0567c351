/*
 * Jubako box item that stores up to 27 osechi stacks in the vanilla container component, read as
 * three tiers of 9. A sneaking right-click opens JubakoMenu for the hand holding the box. A normal
 * right-click checks that there is a serving and that the player can eat it, then starts a 32-tick
 * eating use. When the use finishes on the server, the first non-empty slot loses one item. That
 * item and the combos of the whole box, worked out before the removal, go to OsechiDishItem.feast.
 * The tooltip totals the servings, counts the filled slots per tier and lists the active combos.
 */
package com.melrodex.item;

import com.melrodex.menu.JubakoMenu;
import com.melrodex.osechi.Combo;
import com.melrodex.platform.Platform;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * 重箱 — a three-tier box of osechi. Right-click eats the next serving; sneak
 * right-click opens the box. Combos are evaluated over the whole box.
 */
public class JubakoItem extends BlockItem {
    public JubakoItem(Block block, Properties properties) {
        super(block, properties);
    }

    /** The contents, always 27 slots with empty padding. */
    public static NonNullList<ItemStack> contents(ItemStack jubako) {
        // The list is sized to 27 slots first, so callers can index every tier even when the
        // component is missing or holds fewer stacks.
        NonNullList<ItemStack> out = NonNullList.withSize(27, ItemStack.EMPTY);
        jubako.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(out);
        return out;
    }

    public static void setContents(ItemStack jubako, List<ItemStack> slots) {
        // Stores the list as given, including any empty slots left by eating.
        jubako.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(slots));
    }

    /** First non-empty slot index, or -1. */
    private static int firstServing(List<ItemStack> slots) {
        for (int i = 0; i < slots.size(); i++) {
            if (!slots.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isSecondaryUseActive()) {
            if (player instanceof ServerPlayer sp) {
                // The hand is written into the open buffer so the menu built on the client knows
                // which hand holds the box.
                Platform.get().openMenu(sp, new SimpleMenuProvider(
                        (id, inv, p) -> new JubakoMenu(id, inv, hand), stack.getHoverName()),
                        buf -> buf.writeEnum(hand));
            }
            // SUCCESS is returned on both sides, but only the server opens the menu.
            return InteractionResult.SUCCESS;
        }
        var slots = contents(stack);
        int serving = firstServing(slots);
        if (serving < 0) {
            if (!level.isClientSide()) {
                // The empty message is sent once from the server, while both sides return FAIL so
                // no eating starts.
                player.sendOverlayMessage(Component.translatable("message.melrodex.jubako.empty"));
            }
            return InteractionResult.FAIL;
        }
        // Only the first serving is checked; an item with no food component never blocks eating
        // here.
        FoodProperties food = slots.get(serving).get(DataComponents.FOOD);
        if (food != null && !player.canEat(food.canAlwaysEat())) {
            return InteractionResult.FAIL;
        }
        // Starting the use hands the outcome to finishUsingItem after the 32 ticks set by
        // getUseDuration.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.EAT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return 32;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // Contents are read again at the end of the use rather than carried over from use(), so
        // the box's state at that moment decides what is eaten.
        if (!level.isClientSide() && user instanceof Player player) {
            var slots = contents(stack);
            int serving = firstServing(slots);
            if (serving >= 0) {
                // Combos evaluate the whole box before the serving is taken out.
                var combos = Combo.evaluate(slots);
                // A one-item copy is taken before shrinking, because shrink changes the stack
                // inside slots in place.
                ItemStack eaten = slots.get(serving).copyWithCount(1);
                // Creative players eat without removing the item, but the contents are still
                // written back.
                if (!player.getAbilities().instabuild) {
                    slots.get(serving).shrink(1);
                }
                setContents(stack, slots);
                OsechiDishItem.feast(player, eaten, combos);
            }
        }
        // The box itself is returned, so it stays in hand while only its contents change.
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        var slots = contents(stack);
        int servings = 0;
        int[] perTier = new int[3];
        // servings is the total item count. perTier counts occupied slots per 9-slot tier, e.g. slot
        // 13 counts toward tier 1.
        for (int i = 0; i < slots.size(); i++) {
            // Empty slots add 0, so servings sums item counts across all 27 slots, not occupied
            // slots.
            servings += slots.get(i).getCount();
            if (!slots.get(i).isEmpty()) {
                perTier[i / 9]++;
            }
        }
        tooltip.accept(Component.translatable("tooltip.melrodex.jubako.servings", servings)
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("tooltip.melrodex.jubako.tiers",
                perTier[0], perTier[1], perTier[2]).withStyle(ChatFormatting.DARK_GRAY));
        // Combos shown here are evaluated over the same full box that eating would use.
        for (Combo combo : Combo.evaluate(slots)) {
            tooltip.accept(Component.literal("✦ ").append(Component.translatable(combo.key()))
                    .withStyle(ChatFormatting.GOLD));
        }
        tooltip.accept(Component.translatable("tooltip.melrodex.jubako.how_to")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
