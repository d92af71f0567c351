/*
 * Omikuji slip whose stored Fortune, when present, gives the item its name, a number line in the
 * tooltip and a client-side screen on use. A slip without a fortune keeps the default name and
 * shows no tooltip lines.
 */
package com.melrodex.item;

import com.melrodex.fx.Fx;
import com.melrodex.omikuji.Fortune;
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

/** おみくじ — use it to read the fortune. */
public class OmikujiItem extends Item {
    public OmikujiItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The screen opens only on the client and only when the stack holds a fortune.
        if (level.isClientSide() && stack.has(ModDataComponents.FORTUNE.get())) {
            Fx.openOmikuji(stack);
        }
        // SUCCESS is returned on both sides without consuming the slip, so it can be read again.
        return InteractionResult.SUCCESS;
    }

    @Override
    public Component getName(ItemStack stack) {
        Fortune fortune = stack.get(ModDataComponents.FORTUNE.get());
        // With a fortune present the name becomes the translated named form holding the rank name;
        // otherwise the normal item name is kept.
        return fortune == null
                ? super.getName(stack)
                : Component.translatable("item.melrodex.omikuji.named", fortune.rankName());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        Fortune fortune = stack.get(ModDataComponents.FORTUNE.get());
        // An unwritten slip shows no extra tooltip lines.
        if (fortune == null) {
            return;
        }
        tooltip.accept(Component.translatable("omikuji.melrodex.number", fortune.number())
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.melrodex.omikuji.tooltip")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
