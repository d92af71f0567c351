/*
 * Applies a drawn fortune to a server player and remembers which Minecraft day they drew on.
 * receive stores the day index and the lucky item id in the player's data tag, then grants Luck or
 * Bad Luck by rank. onEaten later reads those entries and grants a one-time bonus when the named
 * item is eaten on that same day. tie answers tying the slip, turning a curse's Bad Luck into
 * Luck. drewToday is the shared day check that gates the food bonus.
 */
package com.melrodex.omikuji;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.PlayerData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

public final class Omikuji {
    private static final String DAY = "melrodex:omikuji_day";
    private static final String LUCKY = "melrodex:omikuji_lucky";
    private static final String LUCKY_EATEN = "melrodex:omikuji_lucky_eaten";

    private Omikuji() {
    }

    private static long day(ServerPlayer player) {
        // A game day is 24000 ticks, so a time of 50000 is day 2. floorDiv keeps negative times on
        // the lower day.
        return Math.floorDiv(player.level().getOverworldClockTime(), 24000L);
    }

    public static boolean drewToday(ServerPlayer player) {
        CompoundTag data = PlayerData.of(player);
        // The contains check is needed because the fallback 0 would otherwise match day 0 for a
        // player who has never drawn.
        return data.contains(DAY) && data.getLongOr(DAY, 0L) == day(player);
    }

    /// Records today's draw and its lucky item, then applies the rank's effects.
    public static void receive(ServerPlayer player, Fortune fortune) {
        CompoundTag data = PlayerData.of(player);
        data.putLong(DAY, day(player));
        data.putString(LUCKY, fortune.lucky().toString());
        // Clearing the flag lets each new draw earn the lucky-food bonus once again.
        data.remove(LUCKY_EATEN);
        switch (fortune.rank()) {
            case 0 -> {
                // Durations are in ticks, so 6000 is five minutes, and amplifier 1 is level II.
                player.addEffect(new MobEffectInstance(MobEffects.LUCK, 6000, 1));
                player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 2400, 0));
            }
            case 1 -> {
                player.addEffect(new MobEffectInstance(MobEffects.LUCK, 6000, 0));
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, 1200, 0));
            }
            case 2 -> player.addEffect(new MobEffectInstance(MobEffects.LUCK, 4800, 0));
            case 3 -> player.addEffect(new MobEffectInstance(MobEffects.LUCK, 3600, 0));
            case 4 -> player.addEffect(new MobEffectInstance(MobEffects.LUCK, 2400, 0));
            case 5 -> player.addEffect(new MobEffectInstance(MobEffects.UNLUCK, 6000, 0));
            // Rank 5 gets Bad Luck I, and rank 6 or any other value gets Bad Luck II, each for
            // five minutes.
            default -> player.addEffect(new MobEffectInstance(MobEffects.UNLUCK, 6000, 1));
        }
    }

    public static void tie(ServerPlayer player, Fortune fortune) {
        ServerLevel level = player.level();
        if (fortune.isCurse()) {
            ModAdvancements.grant(player, "yakuotoshi");
            player.removeEffect(MobEffects.UNLUCK);
            player.addEffect(new MobEffectInstance(MobEffects.LUCK,
                    fortune.rank() == Fortune.KYO + 1 ? 6000 : 3600, fortune.rank() - Fortune.KYO));
            player.sendOverlayMessage(Component.translatable("message.melrodex.omikuji.tied_curse")
                    .withStyle(ChatFormatting.GOLD));
        } else {
            player.sendOverlayMessage(Component.translatable("message.melrodex.omikuji.tied_blessing"));
        }
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), player.getX(), player.getY() + 1.2, player.getZ(),
                fortune.isCurse() ? 16 : 6, 0.4, 0.3, 0.4, 0.03);
    }

    /// Eating the lucky item named by today's slip grants extra Luck, once per draw.
    public static void onEaten(ServerPlayer player, ItemStack eaten) {
        CompoundTag data = PlayerData.of(player);
        // Requiring a draw today stops a lucky id left over from an earlier day from counting.
        if (!drewToday(player) || data.getBooleanOr(LUCKY_EATEN, false)) return;
        // Compares the eaten item's registry id, as a string, with the one receive stored.
        if (!BuiltInRegistries.ITEM.getKey(eaten.getItem()).toString().equals(data.getStringOr(LUCKY, ""))) return;
        // The flag is set before the rewards, so further servings do nothing until the next
        // receive clears it.
        data.putBoolean(LUCKY_EATEN, true);
        player.addEffect(new MobEffectInstance(MobEffects.LUCK, 6000, 1));
        player.sendOverlayMessage(Component.translatable("message.melrodex.omikuji.lucky_eaten")
                .withStyle(ChatFormatting.GOLD));
        // A null player plays the chime for everyone nearby, including this player.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.TOSHIGAMI_CHIME.get(), SoundSource.PLAYERS, 0.6f, 1.4f);
        player.level().sendParticles(ModParticles.GOLD_SPARKLE.get(), player.getX(), player.getY() + 1.2,
                player.getZ(), 12, 0.4, 0.4, 0.4, 0.04);
    }
}
