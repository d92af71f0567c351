/*
 * Appends one gray, translated hint line to the tooltip of items listed in a fixed map from item
 * supplier to translation key. Suppliers are only resolved while a tooltip is being built, not
 * when the map is created.
 */
package com.melrodex.client;

import com.melrodex.platform.event.ItemTooltipEvent;
import com.melrodex.registry.ModItems;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Adds a short gameplay-hint line to the tooltips of selected items. */
public final class TooltipHints {
    /**
     * Map.ofEntries throws on duplicate keys and has unspecified iteration order, so each item
     * should appear under only one supplier.
     */
    private static final Map<Supplier<? extends Item>, String> HINTS = Map.ofEntries(
            entry(ModItems.KADOMATSU, "tooltip.melrodex.hint.kadomatsu"),
            entry(ModItems.SHIMEKAZARI, "tooltip.melrodex.hint.shimekazari"),
            entry(ModItems.SANBO, "tooltip.melrodex.hint.sanbo"),
            entry(ModItems.MIKAN, "tooltip.melrodex.hint.mikan"),
            entry(ModItems.JUBAKO, "tooltip.melrodex.hint.jubako_offering"),
            entry(ModItems.OMIKUJI_BOX, "tooltip.melrodex.hint.omikuji_box"),
            entry(ModItems.MUSUBI_RACK, "tooltip.melrodex.hint.musubi_rack"),
            entry(ModItems.TEMPLE_BELL, "tooltip.melrodex.hint.temple_bell"),
            entry(ModItems.KOTATSU, "tooltip.melrodex.hint.kotatsu"),
            entry(ModItems.TAKARABUNE, "tooltip.melrodex.hint.takarabune"),
            entry(ModItems.SOBA_DOUGH, "tooltip.melrodex.hint.soba_dough"),
            entry(ModItems.DONDO_YAKI, "tooltip.melrodex.hint.dondo_yaki"),
            entry(ModItems.DONDO_ASH, "tooltip.melrodex.hint.dondo_ash"),
            entry(ModItems.FUDE, "tooltip.melrodex.hint.fude"));

    /**
     * Fixes the entry type to Supplier<? extends Item> so ofEntries infers a single map type for
     * all entries.
     */
    private static Map.Entry<Supplier<? extends Item>, String> entry(Supplier<? extends Item> item, String key) {
        return Map.entry(item, key);
    }

    private TooltipHints() {
    }

    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        for (var hint : HINTS.entrySet()) {
            // Returns at the first matching item, so at most one hint line is added per tooltip.
            if (stack.is(hint.getKey().get())) {
                event.getToolTip().add(Component.translatable(hint.getValue()).withStyle(ChatFormatting.GRAY));
                return;
            }
        }
    }
}
