/*
 * Makes an item that can be worn in the head slot and plays the clack sound when equipped. Its
 * tooltip shows two fixed gray lines and then a full or hungry line. That last line compares the
 * day number stored in the stack's LION_FED component with the current day, which is worked out
 * from the overworld clock of the level the tooltip context provides.
 */
package com.melrodex.shishimai;

import com.melrodex.platform.Platform;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModSounds;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;

public class ShishigashiraItem extends Item {

    public ShishigashiraItem(Properties properties) {
        // EQUIPPABLE is set on the properties passed in, so the head-slot equip behaviour comes
        // with every item built through this constructor.
        super(properties.component(DataComponents.EQUIPPABLE,
                Equippable.builder(EquipmentSlot.HEAD)
                        .setEquipSound(ModSounds.SHISHIMAI_CLACK) // 担ぐ音 = 歯のカチカチ
                        .build()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.melrodex.shishigashira.clack")
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("tooltip.melrodex.shishigashira.dance")
                .withStyle(ChatFormatting.GRAY));

        // 空腹表示: 今日すでに餌を与えたか（MC日付越えでリセット）
        Long fed = stack.get(ModDataComponents.LION_FED.get());
        // The level can be null here, and the next line handles that case.
        Level world = Platform.get().tooltipLevel(context);
        // A day is 24000 clock ticks, so a clock time of 50000 gives day 2. floorDiv keeps
        // negative times on the earlier day: -1 gives -1, not 0. With no level, today becomes
        // Long.MIN_VALUE, so an ordinary stored day cannot match and the tooltip shows hungry.
        long today = world == null ? Long.MIN_VALUE : Math.floorDiv(world.getOverworldClockTime(), 24000L);
        // A missing component (null) counts as hungry. A day stored on an earlier date also counts
        // as hungry, so the full state resets once the day number moves on.
        boolean full = fed != null && fed == today;
        tooltip.accept(Component.translatable(full ? "tooltip.melrodex.shishigashira.full"
                        : "tooltip.melrodex.shishigashira.hungry")
                .withStyle(full ? ChatFormatting.DARK_GRAY : ChatFormatting.GOLD));
    }
}
