/*
 * Kagami mochi fragment whose tooltip names the blessing stored in its BLESSING component,
 * followed by a fixed grey line. The static appendBlessing is also used by BlessedMochiItem, so
 * both items show the blessing the same way.
 */
package com.melrodex.item;

import com.melrodex.newyear.NewYearManager;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModDataComponents;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** 鏡餅の欠片 — a kagami mochi fragment carrying a blessing. */
public class KagamiKakeraItem extends Item {
    public KagamiKakeraItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // The gold blessing line comes first, above the item's own description.
        appendBlessing(stack, tooltip);
        tooltip.accept(Component.translatable("item.melrodex.kagami_kakera.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }

    /** Shared with BlessedMochiItem: a gold line naming the blessing this carries. */
    public static void appendBlessing(ItemStack stack, Consumer<Component> tooltip) {
        List<Engi> engi = stack.get(ModDataComponents.BLESSING.get());
        // A missing component and an empty list give the same yellow plain line; otherwise
        // NewYearManager.describe builds the text from the Engi list.
        Component what = engi == null || engi.isEmpty()
                ? Component.translatable("message.melrodex.toshigami.plain")
                .withStyle(ChatFormatting.YELLOW)
                : NewYearManager.describe(engi);
        tooltip.accept(Component.translatable("tooltip.melrodex.blessing", what)
                .withStyle(ChatFormatting.GOLD));
    }
}
