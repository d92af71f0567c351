package com.melrodex.newyear;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.item.SobaItem;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModParticles;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

/**
 * 年越し — the year crossing. Eating soba on New Year's Eve grants the
 * toshikoshi effect; at dawn those who crossed shed their harmful effects and
 * wake to the new year with Luck and Health Boost for the 三が日.
 */
public final class Toshikoshi {

    /** 三が日 — 72000 ticks, three in-game days. */
    public static final int SANGANICHI = 24000 * 3;

    private Toshikoshi() {}

    /** Soba eaten: only counts on New Year's Eve night. */
    public static void onEaten(ServerPlayer player, ItemStack food) {
        // Any non-soba food is ignored without a message.
        if (!(food.getItem() instanceof SobaItem soba)) {
            return;
        }
        ServerLevel overworld = player.level().getServer().overworld();
        // Outside eve night the player only sees an overlay. No effect and no advancement are
        // given.
        if (!NewYearManager.isEveNight(overworld)) {
            player.sendOverlayMessage(Component.translatable("message.melrodex.soba.not_eve").withStyle(ChatFormatting.GRAY));
            return;
        }
        // Festive soba gives amplifier 1. This carries to the Health Boost level and the heal at
        // dawn.
        int amp = soba.festive() ? 1 : 0;
        ModAdvancements.grant(player, "toshikoshi");
        var current = player.getEffect(ModEffects.TOSHIKOSHI);
        // The effect is replaced only when absent or weaker, so plain soba never downgrades
        // festive soba. An equal amplifier does not refresh the 24000-tick (one day) duration.
        if (current == null || current.getAmplifier() < amp) {
            // Not ambient, no particles, icon shown.
            player.addEffect(new MobEffectInstance(ModEffects.TOSHIKOSHI, 24000, amp, false, false, true));
        }
        player.sendSystemMessage(Component.translatable(soba.festive()
                ? "message.melrodex.soba.eve_festive" : "message.melrodex.soba.eve")
                .withStyle(ChatFormatting.GOLD));
        overworld.sendParticles(ModParticles.GOLD_SPARKLE.get(), player.getX(), player.getY() + 1.2, player.getZ(), 12, 0.3, 0.3, 0.3, 0.02);
    }

    /** Dawn of the new year: everyone who crossed on soba is cleansed and blessed for the 三が日. */
    public static void atDawn(ServerLevel level) {
        // Covers every online player in any dimension. Only those still holding the effect at dawn
        // are blessed.
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            MobEffectInstance crossed = player.getEffect(ModEffects.TOSHIKOSHI);
            if (crossed == null) {
                continue;
            }
            int amp = crossed.getAmplifier();
            // Consumed here, so a repeat call the same dawn finds nothing to bless.
            player.removeEffect(ModEffects.TOSHIKOSHI);
            // Collect first, then remove, so the active-effect map isn't changed while streaming it.
            player.getActiveEffects().stream()
                    .filter(e -> e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                    .map(MobEffectInstance::getEffect).toList().forEach(player::removeEffect);
            player.addEffect(new MobEffectInstance(MobEffects.LUCK, SANGANICHI, 0, true, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, SANGANICHI, amp, true, true, true));
            // Heals 4 health at amplifier 0, 8 at amplifier 1.
            player.heal(4.0F + amp * 4.0F);
            player.sendSystemMessage(Component.translatable("message.melrodex.soba.crossed")
                    .withStyle(ChatFormatting.GOLD));
            // Particles go to the player's own level, which may differ from the level passed in.
            if ((Object) player.level() instanceof ServerLevel here) {
                here.sendParticles(ModParticles.GOLD_SPARKLE.get(), player.getX(), player.getY() + 1.0, player.getZ(), 30, 0.4, 0.6, 0.4, 0.06);
            }
        }
    }
}
