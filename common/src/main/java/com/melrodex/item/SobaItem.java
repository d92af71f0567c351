/*
 * Year-end soba item: a ConsumableItem built with true as its second argument and carrying a
 * festive flag that only its accessor exposes. Its tooltip adds a gold eve line above whatever
 * lines the parent class writes.
 */
package com.melrodex.item;

import com.melrodex.compat.fd.ConsumableItem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * 年越しそば。
 */
public class SobaItem extends ConsumableItem {

    private final boolean festive;

    public SobaItem(Item.Properties properties, boolean festive) {
        super(properties, true);
        this.festive = festive;
    }

    public boolean festive() {
        return festive;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display,
            Consumer<Component> out, TooltipFlag flag) {
        out.accept(Component.translatable("tooltip.melrodex.soba.eve")
                .withStyle(ChatFormatting.GOLD));
        // Called after the gold line so that line appears first.
        super.appendHoverText(stack, ctx, display, out, flag);
    }
}
