/*
 * Shows a stored calligraphy record carried in the stack's CALLIGRAPHY data component. On use, the
 * client opens the calligraphy screen through Fx when that component is present. The tooltip reads
 * the same component to list its author, its year with the eto name, and a gold line when it is
 * marked first.
 */
package com.melrodex.kakizome;

import com.melrodex.fx.Fx;
import com.melrodex.registry.ModDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class KakizomeItem extends Item {

    public KakizomeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The calligraphy screen is opened on the client only.
        if (level.isClientSide() && stack.has(ModDataComponents.CALLIGRAPHY.get())) {
            Fx.openKakizome(stack);
        }
        // SUCCESS is returned on both sides, and whether or not the stack holds a calligraphy, so
        // a plain stack still counts as used.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        Calligraphy c = stack.get(ModDataComponents.CALLIGRAPHY.get());
        // Stacks without the component get no extra tooltip lines.
        if (c == null) return;

        tooltipComponents.accept(Component.translatable(
                "tooltip.melrodex.kakizome.by", c.author())
                .withStyle(ChatFormatting.GRAY));
        // The eto name is looked up by appending c.eto() to "eto.melrodex.", so each eto value
        // needs its own translation key.
        tooltipComponents.accept(Component.translatable(
                "tooltip.melrodex.kakizome.year",
                c.year(), Component.translatable("eto.melrodex." + c.eto()))
                .withStyle(ChatFormatting.DARK_GRAY));
        // The gold line is added only for records whose first() is true.
        if (c.first()) {
            tooltipComponents.accept(Component.translatable(
                    "tooltip.melrodex.kakizome.first")
                    .withStyle(ChatFormatting.GOLD));
        }
    }
}
