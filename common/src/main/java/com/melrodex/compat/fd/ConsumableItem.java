/*
 * Finishing a bite runs the affectConsumer hook on the server only, then lets the base item logic
 * consume the stack, then returns the crafting remainder. The remainder goes into the hand when
 * the stack ran out, and otherwise into the inventory or onto the ground. affectConsumer does
 * nothing here, so any extra effect comes from an override. When the constructor flag is set, the
 * tooltip lists the status effects in the stack's CONSUMABLE component. Each effect shows its
 * level and duration, red if harmful and blue otherwise.
 */
package com.melrodex.compat.fd;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Prediction;
import net.minecraft.util.StringUtil;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.Level;

/**
 * Farmer's Delight の ConsumableItem と同じ働きの自前版。食べ終わりに {@link #affectConsumer}
 * を呼び、器（クラフトの残り、例えば椀）を返す。望めば食べたときの効果をツールチップに並べる。
 */
public class ConsumableItem extends Item {
    /**
     * Fixed at construction and false through the one-argument constructor; when false,
     * appendHoverText adds nothing.
     */
    private final boolean hasFoodEffectTooltip;

    public ConsumableItem(Item.Properties properties) {
        this(properties, false);
    }

    public ConsumableItem(Item.Properties properties, boolean hasFoodEffectTooltip) {
        super(properties);
        this.hasFoodEffectTooltip = hasFoodEffectTooltip;
    }

    /** Called on the server when the item has been eaten, before the stack shrinks. */
    public void affectConsumer(ItemStack stack, Level level, LivingEntity consumer) {
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity consumer) {
        if (!level.isClientSide()) {
            affectConsumer(stack, level, consumer);
        }
        // A null remainder becomes ItemStack.EMPTY, which the check below treats as no container
        // to hand back.
        ItemStackTemplate remainder = getCraftingRemainder();
        ItemStack container = remainder == null ? ItemStack.EMPTY : remainder.create();
        ItemStack result = super.finishUsingItem(stack, level, consumer);
        // Creative players (instabuild) get no container, and items without a remainder just
        // return what the base call left.
        if (container.isEmpty() || (consumer instanceof Player player && player.getAbilities().instabuild)) {
            return result;
        }
        // The last one eaten leaves the bowl in hand; otherwise the bowl goes to the inventory,
        // or to the ground when it is full.
        if (result.isEmpty()) {
            // Example: eating the only one of a stack of 1 returns the bowl itself; eating one of
            // 3 leaves 2 in hand and sends the bowl on below.
            return container;
        }
        // Only the server adds the bowl, so the client path creates no extra copy; add returns
        // false when there is no room, and then the bowl is dropped at the player.
        if (!level.isClientSide() && consumer instanceof Player player && !player.getInventory().add(container)) {
            player.drop(container, false, Prediction.SERVER_ONLY);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        // Off by default, so plain consumables add no lines at all.
        if (!hasFoodEffectTooltip) {
            return;
        }
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable == null) {
            return;
        }
        // Only ApplyStatusEffectsConsumeEffect entries contribute; other consume effects are
        // skipped, and effects keep the order the component lists them in.
        List<MobEffectInstance> effects = new ArrayList<>();
        for (ConsumeEffect effect : consumable.onConsumeEffects()) {
            if (effect instanceof ApplyStatusEffectsConsumeEffect apply) {
                effects.addAll(apply.effects());
            }
        }
        for (MobEffectInstance effect : effects) {
            MutableComponent line = Component.translatable(effect.getDescriptionId());
            // Amplifier 0 is shown with no potency suffix; amplifier 1 wraps the name with the key
            // potion.potency.1.
            if (effect.getAmplifier() > 0) {
                line = Component.translatable("potion.withAmplifier", line,
                        Component.translatable("potion.potency." + effect.getAmplifier()));
            }
            // Duration is in ticks, read at 20 per second, so 1200 ticks shows as one minute.
            line = Component.translatable("potion.withDuration", line,
                    StringUtil.formatTickDuration(effect.getDuration(), 20.0F));
            // Only the HARMFUL category turns red; beneficial and neutral effects share blue.
            boolean harmful = effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL;
            tooltip.accept(Component.translatable("tooltip.melrodex.when_eaten", line)
                    .withStyle(harmful ? ChatFormatting.RED : ChatFormatting.BLUE));
        }
    }
}
