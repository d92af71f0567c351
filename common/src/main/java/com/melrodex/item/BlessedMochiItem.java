/*
 * Blessed kagami mochi that takes 40 ticks to eat and, when eaten, grants the Toshigami effect and
 * then applies every Engi stored in the stack's blessing component at strength 2.0. Its tooltip
 * reuses the blessing line from KagamiKakeraItem and adds the effect duration and a lore line.
 */
package com.melrodex.item;

import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEffects;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Blessed kagami mochi. Eating it grants Toshigami and applies each Engi the
 * mochi was blessed with at double strength.
 */
public class BlessedMochiItem extends MochiFoodItem {
    /** Toshigami effect duration in ticks. */
    public static final int DURATION = 7200;

    public BlessedMochiItem(Properties properties) {
        // Passes 40 as the eating time, shorter than the 44-tick default in MochiFoodItem.
        super(properties, 40);
    }

    @Override
    public void affectConsumer(ItemStack stack, Level level, LivingEntity consumer) {
        // Toshigami is added before the blessing is read, so an unblessed mochi still grants it
        // for 7200 ticks at amplifier 0, ambient and without particles but with its icon shown.
        consumer.addEffect(new MobEffectInstance(ModEffects.TOSHIGAMI, DURATION, 0, true, false, true));
        List<Engi> engi = stack.get(ModDataComponents.BLESSING.get());
        // A missing blessing component ends here after Toshigami; an empty list applies nothing
        // either.
        if (engi == null) {
            return;
        }
        for (Engi e : engi) {
            OsechiDishItem.applyEngi(consumer, e, 2.0F, 0);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> listener, TooltipFlag flag) {
        KagamiKakeraItem.appendBlessing(stack, listener);
        // formatTickDuration(7200, 20.0F) turns 7200 ticks at 20 per second into 360 seconds,
        // shown as 6:00.
        listener.accept(Component.translatable("tooltip.melrodex.when_eaten", Component.translatable(
                        "item.melrodex.yaki_kagami_mochi.effect",
                        StringUtil.formatTickDuration(DURATION, 20.0F))).withStyle(ChatFormatting.BLUE));
        listener.accept(Component.translatable("item.melrodex.yaki_kagami_mochi.lore")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
