/*
 * Records each player's first dream of the year in a nested tag under the player's persistent data
 * and turns lucky dreams into boons for that year. tick rolls a dream on the 20th tick of sleep on
 * an eligible night and stores it as Pending. onWake then either drops it, if the sleep was short,
 * or passes it to remember, which stamps Dreamt and, for lucky dreams, the boon flags with the
 * current year count. boon compares that stamp with the year count, so boons lapse once the year
 * advances. refreshBoons keeps the icons shown, and saveFromDeath spends the Fuji boon once.
 */
package com.melrodex.dream;

import com.melrodex.Config;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.network.DreamPayload;
import com.melrodex.network.Net;
import com.melrodex.newyear.NewYearData;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.PlayerData;

import java.time.LocalDate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Hatsuyume, the first dream of the year: rolled while sleeping in the
 * first days of the year, remembered on a full night's sleep, and
 * granting the Fuji, Taka and Nasu boons for the year when lucky.
 */
public final class Hatsuyume {
    /**
     * Key of the nested compound that holds Pending, Dreamt, Year and the boon flags.
     */
    private static final String KEY = "melrodex_hatsuyume";

    /** The first days of the year, in days. */
    public static final int WINDOW_DAYS = 3;

    private Hatsuyume() {
    }

    /**
     * Puts an empty compound in place first when it is absent, so the lookup below finds a stored
     * tag that later writes go into.
     */
    private static CompoundTag data(final Player player) {
        final CompoundTag root = PlayerData.of(player);

        if (!root.contains(KEY)) {
            root.put(KEY, new CompoundTag());
        }

        return root.getCompoundOrEmpty(KEY);
    }

    /**
     * Year count from the player's current level, used to stamp Dreamt and Year and to check
     * boons.
     */
    private static int year(final ServerPlayer player) {
        return NewYearData.get(player.level()).yearCount;
    }

    /** Whether tonight can bring this year's first dream. */
    public static boolean dreamNight(final ServerPlayer player) {
        final var overworld = player.level().getServer().overworld();
        final NewYearData ny = NewYearData.get(overworld);

        // A year count of zero or less, or lastNewYearDay still at Long.MIN_VALUE, means no new
        // year has been recorded yet, so there is no dream night.
        if (ny.yearCount <= 0 || ny.lastNewYearDay == Long.MIN_VALUE) {
            return false;
        }
        // One dream per year.
        return data(player).getIntOr("Dreamt", 0) != ny.yearCount
                && Hatsuyume.firstDays(player);
    }

    /** First three days, reckoned in whichever mode the year uses. */
    public static boolean firstDays(final ServerPlayer player) {
        final var overworld = player.level().getServer().overworld();
        final NewYearData ny = NewYearData.get(overworld);

        if (ny.yearCount <= 0 || ny.lastNewYearDay == Long.MIN_VALUE) {
            return false;
        }

        // In real-calendar mode the window is January 1 to 3 of the recorded real year, so January
        // 4, or any day in another year, returns false.
        if (Config.NEW_YEAR_MODE.get() == Config.NewYearMode.REAL_CALENDAR) {
            final LocalDate now = LocalDate.now();

            return now.getYear() == ny.lastRealYear
                    && now.getMonthValue() == 1
                    && now.getDayOfMonth() <= WINDOW_DAYS;
        }

        // floorDiv by 24000 ticks per day keeps negative clock times rounding down. With
        // lastNewYearDay at 10, days 10, 11 and 12 pass and day 13 fails.
        final long day = Math.floorDiv(overworld.getOverworldClockTime(), 24000);

        return day >= ny.lastNewYearDay && day < ny.lastNewYearDay + WINDOW_DAYS;
    }

    /** Whether the player carries a takarabune in the inventory. */
    public static boolean hasTakarabune(final Player player) {
        // Checks the inventory against a single new takarabune stack.
        return player.getInventory().contains(new ItemStack(ModItems.TAKARABUNE.get()));
    }

    public static void tick(final ServerPlayer player) {
        // The sleep timer equals 20 on just one tick of a sleep, so the roll happens once per
        // sleep. dreamNight stops further rolls once Dreamt matches the year.
        if (player.isSleeping() && player.getSleepTimer() == 20 && dreamNight(player)) {
            final boolean ship = hasTakarabune(player);
            final Dream dream = Dream.roll(player.getRandom(), ship);

            // Pending holds the ordinal as a byte, and onWake turns it back with Dream.byId. The
            // payload's third flag is false here and true in the slipped case.
            data(player).putByte("Pending", (byte) dream.ordinal());
            Net.toPlayer(player, new DreamPayload((byte) dream.ordinal(), ship, false));
        }

        // Re-show active boons every five seconds.
        if (player.tickCount % 100 == 0) {
            // refreshBoons runs every 100 ticks, and show tops an effect up to 300 ticks when
            // fewer than 160 remain, so the icons do not run out between refreshes.
            refreshBoons(player);
        }
    }

    /**
     * Resolves a pending dream on waking: remembered after a long enough
     * sleep, otherwise it slips away.
     */
    public static void onWake(final Player sleeper) {
        if (!(sleeper instanceof ServerPlayer player)) {
            return;
        }

        final CompoundTag tag = data(player);

        // Only a dream rolled during this sleep is resolved.
        if (!tag.contains("Pending")) {
            return;
        }

        final Dream dream = Dream.byId(tag.getByteOr("Pending", (byte) 0));
        // Pending is removed before the sleep-length check, so a dream resolves at most once
        // whichever branch follows.
        tag.remove("Pending");

        // Woken too early: the dream is lost.
        if (player.getSleepTimer() < 100) {
            // Dreamt is not set on this path, so a later night inside the window can roll again.
            Net.toPlayer(player, new DreamPayload((byte) dream.ordinal(), false, true));
            player.sendSystemMessage(
                    Component.translatable("message.melrodex.dream.slipped")
                            .withStyle(ChatFormatting.GRAY));

            return;
        }

        remember(player, dream);
    }

    public static void remember(final ServerPlayer player, final Dream dream) {
        final CompoundTag data = data(player);
        final int year = year(player);

        // Dreamt is stamped for every remembered dream, lucky or plain, and that ends rolling for
        // this year.
        data.putInt("Dreamt", year);
        ModAdvancements.grant(player, "hatsuyume");

        if (dream == Dream.TRIPLE) {
            ModAdvancements.grant(player, "ichifuji");
        }

        player.sendSystemMessage(Component.translatable(
                        "message.melrodex.dream.woke",
                        Component.translatable("dream.melrodex." + dream.id()))
                .withStyle(dream.lucky ? ChatFormatting.GOLD : ChatFormatting.GRAY));

        // Plain dreams stop here and leave older boon flags in place. Those flags lapse because
        // their Year no longer matches the current year.
        if (!dream.lucky) {
            player.sendSystemMessage(
                    Component.translatable(
                                    "message.melrodex.dream.plain." + dream.id())
                            .withStyle(ChatFormatting.GRAY));

            return;
        }

        // Year stamps all three flags together, and FujiUsed is reset so the new Fuji boon can be
        // spent.
        data.putInt("Year", year);
        data.putBoolean("Fuji", dream.fuji());
        data.putBoolean("FujiUsed", false);
        data.putBoolean("Taka", dream.taka());
        data.putBoolean("Nasu", dream.nasu());

        if (dream.fuji()) {
            player.sendSystemMessage(
                    Component.translatable("message.melrodex.dream.boon.fuji")
                            .withStyle(ChatFormatting.YELLOW));
        }

        if (dream.taka()) {
            player.sendSystemMessage(
                    Component.translatable("message.melrodex.dream.boon.taka")
                            .withStyle(ChatFormatting.YELLOW));
        }

        if (dream.nasu()) {
            player.sendSystemMessage(
                    Component.translatable("message.melrodex.dream.boon.nasu")
                            .withStyle(ChatFormatting.YELLOW));
        }

        refreshBoons(player);
    }

    /**
     * All three conditions must hold: Year is positive, Year equals the current year count, and
     * the flag is set. For example, Year 3 with a current count of 4 gives false.
     */
    private static boolean boon(final ServerPlayer player, final String key) {
        final CompoundTag data = data(player);

        return data.getIntOr("Year", 0) == year(player)
                && data.getIntOr("Year", 0) > 0
                && data.getBooleanOr(key, false);
    }

    /** Shows the effect icons for this year's active boons. */
    private static void refreshBoons(final ServerPlayer player) {
        // The Fuji icon is shown only while the boon is unspent.
        if (boon(player, "Fuji") && !data(player).getBooleanOr("FujiUsed", false)) {
            show(player, ModEffects.FUJI);
        }

        if (boon(player, "Taka")) {
            show(player, ModEffects.TAKA);
        }

        if (boon(player, "Nasu")) {
            show(player, ModEffects.NASU);
        }
    }

    /**
     * The arguments are duration 300 ticks, amplifier 0, ambient true, visible particles false and
     * icon true. Only effects that are missing or have fewer than 160 ticks left are replaced.
     */
    private static void show(final ServerPlayer player, final Holder<MobEffect> effect) {
        final MobEffectInstance current = player.getEffect(effect);

        if (current == null || current.getDuration() < 20 * 8) {
            player.addEffect(new MobEffectInstance(effect, 20 * 15, 0, true, false, true));
        }
    }

    /**
     * The unused Fuji boon saves the player from a lethal hit once:
     * health is set to one, harmful effects are cleared and healing
     * effects are given. Returns whether the player was saved.
     */
    public static boolean saveFromDeath(final ServerPlayer player, final DamageSource source) {
        // No save for damage that bypasses invulnerability, without this year's Fuji boon, or
        // after the boon has been spent.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || !boon(player, "Fuji")
                || data(player).getBooleanOr("FujiUsed", false)) {
            return false;
        }

        // The boon is marked spent before any effects are applied, so refreshBoons stops showing
        // it and a later lethal hit is not saved.
        data(player).putBoolean("FujiUsed", true);
        player.setHealth(1);
        // Clear harmful effects only.
        player.getActiveEffects().stream()
                .filter(e -> e.getEffect().value().getCategory()
                        == MobEffectCategory.HARMFUL)
                .map(MobEffectInstance::getEffect)
                .toList()
                .forEach(player::removeEffect);
        // Removes the Fuji icon now, since refreshBoons will no longer renew it.
        player.removeEffect(ModEffects.FUJI);
        // Regeneration II runs 900 ticks, Absorption II runs 100 ticks and Fire Resistance runs
        // 800 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 45, 1));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 20 * 5, 1));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 20 * 40, 0));

        final ServerLevel level = player.level();

        // A null player sends the sound to every nearby listener, the saved player included.
        level.playSound(null, player.blockPosition(),
                SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1, 1.1F);
        level.playSound(null, player.blockPosition(),
                ModSounds.NEW_YEAR_DAWN.get(), SoundSource.PLAYERS, 1, 1);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), player.getX(),
                player.getY() + 1, player.getZ(), 80, 0.5, 0.8, 0.5, 0.2);
        level.sendParticles(ModParticles.UME_PETAL.get(), player.getX(),
                player.getY() + 2.4, player.getZ(), 30, 1.4, 0.4, 1.4, 0.02);
        // The title timing goes out before the texts: 4 ticks of fade-in, 40 ticks shown and 20
        // ticks of fade-out.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(4, 40, 20));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("message.melrodex.dream.fuji_saved.sub")
                        .withStyle(ChatFormatting.YELLOW)));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("message.melrodex.dream.fuji_saved")
                        .withStyle(ChatFormatting.GOLD)));

        // True tells the caller that the death was averted.
        return true;
    }

    /** Sends the dream screen for the given dream to the player. */
    public static void show(final ServerPlayer player, final Dream dream, final boolean ship) {
        // Sends the same payload tick sends, but stores no Pending, so nothing resolves on waking.
        Net.toPlayer(player, new DreamPayload((byte) dream.ordinal(), ship, false));
    }
}
