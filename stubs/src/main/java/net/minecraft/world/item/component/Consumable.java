// Stand-in for Minecraft's Consumable: written from this mod's calls, not the real class.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.Level;

/** How an item is eaten or drunk: how long, how it looks, what it does after. */
public record Consumable(float consumeSeconds, ItemUseAnimation animation, boolean hasConsumeParticles,
                         List<ConsumeEffect> onConsumeEffects) {
    public static final float DEFAULT_CONSUME_SECONDS = 1.6F;

    public static Builder builder() {
        return new Builder();
    }

    public static Builder defaultFood() {
        return builder();
    }

    /**
     * The real defaultDrink also sets the drinking sound; this stub has no sound at all.
     */
    public static Builder defaultDrink() {
        return builder().animation(ItemUseAnimation.DRINK).hasConsumeParticles(false);
    }

    public int consumeTicks() {
        return (int) (consumeSeconds * 20.0F);
    }

    /** Start eating: refused when the food can't be eaten now. */
    public InteractionResult startConsuming(LivingEntity entity, ItemStack stack, InteractionHand hand) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && entity instanceof Player player && !player.canEat(food.canAlwaysEat())) {
            return InteractionResult.FAIL;
        }
        if (consumeTicks() <= 0) {
            onConsume(entity.level(), entity, stack);
            return InteractionResult.CONSUME;
        }
        entity.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /** Finish eating: food to the eater, the consume effects (server), one item used. */
    public ItemStack onConsume(Level level, LivingEntity entity, ItemStack stack) {
        // No consume sound, particles or game event here. The real method plays them and feeds
        // food through its consumable listeners.
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && entity instanceof Player player) {
            player.getFoodData().eat(food);
        }
        if (!level.isClientSide()) {
            for (ConsumeEffect effect : onConsumeEffects) effect.apply(level, stack, entity);
        }
        if (entity instanceof ServerPlayer player) {
            player.awardStat(Stats.ITEM_USED.get(stack.getItem()));
            CriteriaTriggers.CONSUME_ITEM.trigger(player, stack);
        }
        stack.consume(1, entity);
        return stack;
    }

    public static final class Builder {
        private float consumeSeconds = DEFAULT_CONSUME_SECONDS;
        private ItemUseAnimation animation = ItemUseAnimation.EAT;
        private boolean hasConsumeParticles = true;
        private final List<ConsumeEffect> effects = new ArrayList<>();

        public Builder consumeSeconds(float seconds) {
            this.consumeSeconds = seconds;
            return this;
        }

        public Builder animation(ItemUseAnimation animation) {
            this.animation = animation;
            return this;
        }

        public Builder hasConsumeParticles(boolean particles) {
            this.hasConsumeParticles = particles;
            return this;
        }

        public Builder onConsume(ConsumeEffect effect) {
            effects.add(effect);
            return this;
        }

        public Consumable build() {
            return new Consumable(consumeSeconds, animation, hasConsumeParticles, List.copyOf(effects));
        }
    }
}
