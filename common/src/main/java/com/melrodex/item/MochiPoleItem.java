/*
 * Mochi-on-a-pole item that toasts while held. Each server tick in the main hand, when the player
 * is not using an item, the heat at the pole tip set by Dondo advances the Toast component. When
 * the toast changes stage, the item's food properties are swapped to match that stage and a sound
 * and pop text are played. Eating reads the stage that was reached. A golden mochi gives
 * Regeneration II, and a sacred toast at stages 1 to 3 grants Mubyo through Dondo. The tooltip
 * names the stage from the same Toast.
 */
package com.melrodex.item;

import com.melrodex.dondo.Dondo;
import com.melrodex.dondo.Toast;
import com.melrodex.network.PopPayload;
import com.melrodex.platform.extensions.IReequipItem;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModFoods;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Mochi on a pole. While held in the main hand with its tip over a heat
 * source, the toast climbs; without heat it stays as it is.
 */
public class MochiPoleItem extends Item implements IReequipItem {
    public MochiPoleItem(Properties properties) {
        super(properties);
    }

    public static Toast toast(ItemStack stack) {
        // A stack without a TOAST component reads as Toast.RAW, so stage 0 is the starting point.
        return stack.getOrDefault(ModDataComponents.TOAST.get(), Toast.RAW);
    }

    /** Where the mochi sits: 2.4 blocks ahead along the look direction. */
    public static Vec3 tip(Player player) {
        return player.getEyePosition().add(player.getLookAngle().scale(Dondo.POLE_REACH));
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity holder, @Nullable EquipmentSlot slot) {
        // Toasting happens only in the main hand of a server player, and pauses while the player
        // is eating or otherwise using an item.
        if (slot != EquipmentSlot.MAINHAND || !(holder instanceof ServerPlayer player) || player.isUsingItem()) {
            return;
        }
        Vec3 tip = tip(player);
        Dondo.Heat heat = Dondo.heatAt(level, tip);
        if (heat.rate() <= 0) {
            return; // no fire: the toast stands still
        }
        Toast before = toast(stack);
        // Once Toast.MAX is reached the component is no longer updated; only a little smoke shows,
        // every 6 ticks.
        if (before.level() >= Toast.MAX) {
            if (player.tickCount % 6 == 0) {
                level.sendParticles(ParticleTypes.SMOKE, tip.x, tip.y + 0.1, tip.z,
                        2, 0.05, 0.05, 0.05, 0.01);
            }
            return; // fully toasted: only smoke
        }
        Toast after = before.heated(heat.rate(), heat.sacred());
        stack.set(ModDataComponents.TOAST.get(), after);
        // The food component is replaced only on a stage change, so what eating gives always
        // follows the stage, indexed 0 to 4 into ModFoods.MOCHI_POLE.
        if (after.stage() != before.stage()) {
            stack.set(DataComponents.FOOD, ModFoods.MOCHI_POLE[after.stage()].properties());
            announce(level, tip, after);
        }
        if (player.tickCount % 4 == 0) {
            // Stage 3 and above gives smoke and earlier stages give white ash, spawned every 4
            // ticks.
            level.sendParticles(after.stage() >= 3 ? ParticleTypes.SMOKE
                            : ParticleTypes.WHITE_ASH,
                    tip.x, tip.y + 0.1, tip.z, 2, 0.06, 0.04, 0.06, 0.01);
        }
        if (after.sacred() && player.tickCount % 9 == 0) {
            level.sendParticles(ModParticles.GOLD_SPARKLE.get(),
                    tip.x, tip.y + 0.15, tip.z, 1, 0.1, 0.1, 0.1, 0.01);
        }
        if (player.tickCount % 12 == 0) {
            // Crackle plays every 12 ticks, with pitch drawn between 1.5 and 1.8.
            level.playSound(null, tip.x, tip.y, tip.z, SoundEvents.CAMPFIRE_CRACKLE,
                    SoundSource.PLAYERS, 0.6F, 1.5F + level.getRandom().nextFloat() * 0.3F);
        }
    }

    /** Sound and pop text when the toast reaches a new stage. */
    private static void announce(ServerLevel level, Vec3 tip, Toast toast) {
        // Stage 0 has no case because toasting only moves the stage forward; stage 1 gets sound
        // only, and stages 2 to 4 also show a pop text above the tip.
        switch (toast.stage()) {
            case 1 -> level.playSound(null, tip.x, tip.y, tip.z, SoundEvents.CAMPFIRE_CRACKLE,
                    SoundSource.PLAYERS, 0.8F, 1.8F);
            case 2 -> {
                level.playSound(null, tip.x, tip.y, tip.z, ModSounds.MOCHI_PUFF.get(),
                        SoundSource.PLAYERS, 1.0F, 1.0F);
                PopPayload.send(level, tip.add(0.0, 0.35, 0.0),
                        "message.melrodex.dondo.pop_golden", 0xFFD26A, 0.9F);
            }
            case 3 -> {
                level.playSound(null, tip.x, tip.y, tip.z, ModSounds.MOCHI_POP.get(),
                        SoundSource.PLAYERS, 0.9F, 0.9F);
                PopPayload.send(level, tip.add(0.0, 0.35, 0.0),
                        "message.melrodex.dondo.pop_burnt", 0xD8A070, 0.8F);
            }
            case 4 -> {
                level.playSound(null, tip.x, tip.y, tip.z, SoundEvents.FIRE_EXTINGUISH,
                        SoundSource.PLAYERS, 0.5F, 1.4F);
                PopPayload.send(level, tip.add(0.0, 0.35, 0.0),
                        "message.melrodex.dondo.pop_charred", 0x9A9A9A, 0.8F);
            }
            default -> {
            }
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The toast is read before super.finishUsingItem, which may consume the stack, so the
        // stage eaten is still known.
        Toast toast = toast(stack);
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) {
            return result;
        }
        ServerLevel serverLevel = player.level();
        int stage = toast.stage();
        // Pop texts appear 0.8 blocks ahead of the eyes, close to the face rather than at the pole
        // tip.
        Vec3 near = player.getEyePosition().add(player.getLookAngle().scale(0.8));
        // Stages 1 and 3 show no pop text on eating; only golden, charred and raw do.
        if (stage == 2) {
            // A perfectly toasted mochi grants Regeneration II.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
            PopPayload.send(serverLevel, near, "message.melrodex.dondo.pop_perfect",
                    0xFFD26A, 1.0F);
        } else if (stage == 4) {
            PopPayload.send(serverLevel, near, "message.melrodex.dondo.pop_bitter",
                    0xB0B0B0, 0.8F);
        } else if (stage == 0) {
            PopPayload.send(serverLevel, near, "message.melrodex.dondo.pop_raw",
                    0xF4F0E8, 0.8F);
        }
        // Mubyo comes from a sacred toast only at light, golden or burnt; raw and charred give
        // nothing extra.
        if (toast.sacred() && stage >= 1 && stage <= 3) {
            Dondo.grantMubyo(player);
        }
        return result;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Toast updates don't replay the equip animation; only a real swap does.
        return slotChanged || !newStack.is(oldStack.getItem());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        Toast toast = toast(stack);
        // The array is indexed by stage, so its five names must match stages 0 to 4.
        String[] stages = {"raw", "light", "golden", "burnt", "charred"};
        tooltip.accept(Component.translatable("tooltip.melrodex.mochi_pole." + stages[toast.stage()])
                .withStyle(toast.stage() == 2 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        if (toast.sacred()) {
            tooltip.accept(Component.translatable("tooltip.melrodex.mochi_pole.sacred")
                    .withStyle(ChatFormatting.YELLOW));
        }
        tooltip.accept(Component.translatable("tooltip.melrodex.mochi_pole.use")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
