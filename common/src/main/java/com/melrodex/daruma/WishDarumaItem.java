/*
 * Builds the block item's tooltip from two item components: the stored wish and the eye count from
 * the block-state component, read through eyes. A stack that lacks either shows a two-line blank
 * hint. Otherwise the tooltip shows the wish title, the owner's name, and a last line that depends
 * on whether both eyes are painted.
 */
package com.melrodex.daruma;

import com.melrodex.registry.ModDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Item form of the {@link WishDarumaBlock}. The tooltip shows the wish, its
 * owner and whether both eyes are painted.
 */
public class WishDarumaItem extends BlockItem {

    public WishDarumaItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /** The {@link WishDarumaBlock#EYES} value from the block-state component; 0 when absent. */
    public static int eyes(ItemStack stack) {
        BlockItemStateProperties p = stack.get(DataComponents.BLOCK_STATE);
        Integer e = p == null ? null : p.get(WishDarumaBlock.EYES);
        // A missing block-state component and a component without the EYES property both yield 0,
        // so callers never deal with null.
        return e == null ? 0 : e;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                TooltipDisplay display, Consumer<Component> tooltip,
                                TooltipFlag flag) {
        final DarumaWish wish = stack.get(ModDataComponents.DARUMA_WISH.get());
        final int eyes = eyes(stack);
        // A wish with zero eyes, or painted eyes without a wish, also counts as blank, and the
        // early return keeps the later lines from reading a null wish.
        if (wish == null || eyes <= 0) {
            // A wish-less daruma hints that it can be rocked.
            tooltip.accept(Component
                    .translatable("tooltip.melrodex.wish_daruma.blank")
                    .withStyle(ChatFormatting.GRAY));
            tooltip.accept(Component
                    .translatable("tooltip.melrodex.wish_daruma.rock")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltip.accept(Component
                .translatable("tooltip.melrodex.wish_daruma.wish", wish.title())
                .withStyle(ChatFormatting.GOLD));
        tooltip.accept(Component
                .translatable("tooltip.melrodex.wish_daruma.owner", wish.ownerName())
                .withStyle(ChatFormatting.GRAY));
        // An eye count of exactly 2 selects the completed line, and any other positive count
        // selects the waiting line, since counts of zero or less returned above.
        tooltip.accept(Component
                .translatable(eyes == 2 ? "tooltip.melrodex.wish_daruma.kaigen"
                                        : "tooltip.melrodex.wish_daruma.waiting")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
