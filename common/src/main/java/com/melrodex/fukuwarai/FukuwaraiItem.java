/*
 * Builds the hover tooltip for fukuwarai sheet items. A blank sheet, chosen by the constructor
 * flag, shows two fixed gray instruction lines. A finished sheet reads its face data component and
 * adds a gold verdict line followed by optional remark, author, laugh-count and peeked lines.
 */
package com.melrodex.fukuwarai;

import com.melrodex.registry.ModDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A fukuwarai sheet: blank sheets explain how to play, finished ones show the
 * verdict and details stored in their face component.
 */
public class FukuwaraiItem extends Item {

    /**
     * Fixed per item at construction, so blank and finished sheets are separate items rather than
     * states of one stack.
     */
    private final boolean finished;

    public FukuwaraiItem(Properties properties, boolean finished) {
        super(properties);
        this.finished = finished;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        if (!finished) {
            tooltip.accept(Component.translatable("tooltip.melrodex.fukuwarai.lay")
                    .withStyle(ChatFormatting.GRAY));
            tooltip.accept(Component.translatable("tooltip.melrodex.fukuwarai.play")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // A finished sheet without the component shows no lines from this method.
        FukuwaraiFace face = stack.get(ModDataComponents.FUKUWARAI.get());
        if (face == null) return;
        // Translation keys are built from the enum ids, so each id needs a matching language
        // entry.
        tooltip.accept(Component.translatable("fukuwarai.melrodex.verdict." + face.verdict().id())
                .withStyle(ChatFormatting.GOLD));
        // The lines after the verdict appear only when they carry information: a remark other than
        // NONE, a non-empty author, a positive laugh count, or a set peeked flag.
        if (face.remark() != Fukuwarai.Remark.NONE) {
            tooltip.accept(Component.translatable("fukuwarai.melrodex.remark." + face.remark().id())
                    .withStyle(ChatFormatting.GRAY));
        }
        if (!face.author().isEmpty()) {
            tooltip.accept(Component.translatable("tooltip.melrodex.fukuwarai.author", face.author())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        if (face.laughs() > 0) {
            tooltip.accept(Component.translatable("tooltip.melrodex.fukuwarai.laughs", face.laughs())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        if (face.peeked()) {
            tooltip.accept(Component.translatable("tooltip.melrodex.fukuwarai.peeked")
                    .withStyle(ChatFormatting.RED));
        }
    }
}
