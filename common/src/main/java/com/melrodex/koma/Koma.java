/*
 * Drives a spinning top on the server. On each tick, a top whose owner is a player in its level,
 * and which is spinning fast, picks the nearest child villager not yet challenged today and walks
 * it over; that child then throws its own top. The two tops are linked by storing each other's
 * UUID in their rival fields. A fall, removal or disappearance ends the match through decide or
 * unlink, which clear both sides and release the children from the static BUSY map that every
 * level shares. When the owner sleeps close to a spinning top, they get an advancement and, at
 * most once a night, a Haste boon whose end time is kept in player data.
 */
package com.melrodex.koma;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.dream.Hatsuyume;
import com.melrodex.network.PopPayload;
import com.melrodex.platform.Platform;
import com.melrodex.registry.ModParticles;
import com.melrodex.util.PlayerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side behaviour of a spinning koma: village children challenging it to a match,
 * the match between the two tops, and the boon of a top left spinning by a sleeper.
 */
public final class Koma {

    /**
     * Key in a villager's persistent data holding the day number of its last challenge, so each
     * child is asked at most once per day.
     */
    private static final String CHALLENGE_DAY = "melrodex:koma_day";

    /**
     * Player-data key holding the day index plus one of the last boon, so the 0 read for a player
     * who never had one does not match day 0.
     */
    private static final String BOON_DAY = "melrodex_koma_boon_day";

    /**
     * Horizontal search radius; the box reaches only 4 blocks up and down.
     */
    private static final double NOTICE = 12.0; // radius in which children notice a top

    /**
     * Game time at which the current boon ends; refreshBoon reads it to restore Haste.
     */
    private static final String BOON_UNTIL = "melrodex:koma_boon_until";

    /**
     * Compared as a squared distance against distanceToSqr.
     */
    private static final double PRESENT = 24.0; // how far the owner or challenger may be from the top

    /** Children taken up by a challenge or match, until the given game time. */
    private static final Map<UUID, Long> BUSY = new HashMap<>();

    /**
     * How many ticks a chosen challenger stays reserved; the entry is dropped early when the
     * challenge or match ends, or lazily by busy once it expires.
     */
    private static final long BUSY_FOR = 1800L;

    private Koma() {
    }

    /** Per-tick behaviour: watch a running match, bring a challenger over, or look for one. */
    static void tick(ServerLevel level, KomaEntity top) {
        // Tops thrown by children never act on their own; the player's top drives the whole match.
        if (top.childTop) {
            return;
        }
        if (top.rival != null) {
            // The match is only checked every 10 ticks, which also keeps spectator walk targets
            // from being reset on every tick.
            if (top.tickCount % 10 == 0) {
                watch(level, top);
            }
            return;
        }
        if (top.challenger != null) {
            // A pending challenge is advanced on every tick, and approach counts those ticks.
            approach(level, top);
            return;
        }
        // Idle and spinning fast: look for a child willing to take it on.
        if (top.tickCount % 20 != 0 || top.tickCount - top.landTick <= 30 || top.omega() <= 60.0f) {
            return;
        }
        if (player(level, top) == null) {
            return; // only owned tops are challenged
        }
        lookForChallenger(level, top);
    }

    /**
     * The owner sleeps near a spinning top: an advancement after a while, and once a day
     * during the first days a Haste boon.
     */
    static void whileSleeping(ServerLevel level, KomaEntity top) {
        if (top.childTop) {
            return;
        }
        ServerPlayer player = player(level, top);
        if (player == null || player.distanceToSqr(top) > PRESENT * PRESENT) {
            return; // unowned or too far off
        }

        // Each step uses equality, so it fires only on the call where sleepTicks equals that exact
        // value, and not on every later call.
        if (top.sleepTicks == 100) {
            ModAdvancements.grant(player, "sumu");
            PopPayload.send(level, top.position().add(0, 0.75, 0),
                    "message.melrodex.koma.pop_sumu", 0xE8F4FF, 1.0f);
        }

        if (top.sleepTicks == 200 && Hatsuyume.firstDays(player)) {
            CompoundTag kept = PlayerData.of(player);
            long day = day(level);
            // Example: on day 3 a stored value of 4 means the boon was already given for this
            // night.
            if (kept.getLongOr(BOON_DAY, 0L) == day + 1) {
                return; // already granted for this night
            }
            kept.putLong(BOON_DAY, day + 1);
            // The boon lasts 24000 ticks, one full day.
            kept.putLong(BOON_UNTIL, level.getGameTime() + 24000);
            boon(player, 24000);
            player.sendSystemMessage(Component.translatable("message.melrodex.koma.boon")
                    .withStyle(ChatFormatting.GOLD));
            PopPayload.send(level, top.position().add(0, 1.0, 0),
                    "message.melrodex.koma.pop_boon", 0xFFE47A, 1.2f);
            level.sendParticles(ModParticles.GOLD_SPARKLE.get(), top.getX(), top.getY() + 0.3,
                    top.getZ(), 24, 0.3, 0.2, 0.3, 0.04);
        }
    }

    /** Gives the boon: Haste for the given ticks. */
    private static void boon(ServerPlayer player, int ticks) {
        // Amplifier 0 is Haste I; the three flags make it ambient, with visible particles and a
        // shown icon.
        MobEffectInstance haste = new MobEffectInstance(MobEffects.HASTE, ticks, 0, true, true, true);
        Platform.get().makeMilkProof(haste); // milk does not clear the boon
        player.addEffect(haste);
    }

    /** Re-applies the rest of a running boon when the player lacks Haste, e.g. after rejoining. */
    public static void refreshBoon(ServerPlayer player) {
        // Without a stored boon this reads 0, so left is negative and nothing is applied.
        long until = PlayerData.of(player).getLongOr(BOON_UNTIL, 0L);
        long left = until - player.level().getGameTime();
        // A boon that is nearly over (40 ticks or less) is not restored, and the 24000 cap keeps
        // the int cast in range; for example, until 30000 at time 10000 gives Haste for 20000
        // ticks.
        if (left > 40 && left <= 24000 && !player.hasEffect(MobEffects.HASTE)) {
            boon(player, (int) left);
        }
    }

    /** A hard enough clash between rivals sometimes draws a cheer from the child in the match. */
    static void onClash(ServerLevel level, KomaEntity a, KomaEntity b, float hit) {
        // Only a clash between the two linked rivals counts, and only when it is hard enough.
        if (hit < 0.04f || a.rival == null || !a.rival.equals(b.getUUID())) {
            return;
        }
        // Whichever of the two tops a child threw; if both were thrown by players, no cheer
        // follows.
        KomaEntity child = a.childTop ? a : b.childTop ? b : null;
        // nextInt(3) != 0 skips two clashes out of three on average.
        if (child == null || level.getRandom().nextInt(3) != 0) {
            return; // no child in the match, or no cheer this time
        }
        if (level.getEntity(child.child) instanceof Villager kid) {
            PopPayload.send(level, kid.getEyePosition().add(0, 0.6, 0),
                    "message.melrodex.koma.pop_go", 0xFFFFFF, 0.9f);
        }
    }

    /** A fallen top loses its match to a rival still spinning. */
    static void onFallen(ServerLevel level, KomaEntity top) {
        if (top.challenger != null) {
            cancelChallenge(level, top, true);
        }
        // The rival must still be loaded and spinning to win; forfeit false picks the victory
        // lines.
        if (top.rival != null && level.getEntity(top.rival) instanceof KomaEntity other && other.isSpinning()) {
            decide(level, other, top, false);
        } else if (top.rival != null) {
            unlink(level, top); // the rival was already gone: nobody collects
        }
    }

    /** A top picked up mid-match forfeits to its spinning rival. */
    static void onRemoved(ServerLevel level, KomaEntity top) {
        if (top.challenger != null) {
            cancelChallenge(level, top, false);
        }
        if (top.rival == null) {
            if (top.childTop) {
                free(top.child);
            }
            return;
        }
        KomaEntity other = level.getEntity(top.rival) instanceof KomaEntity k ? k : null;
        // Only a player's top forfeits. If the child's own top is lifted, the match just dissolves
        // and the child reacts with a puzzled pop.
        if (!top.childTop && other != null && other.isSpinning()) {
            decide(level, other, top, true);
        } else {
            if (top.childTop && top.child != null && level.getEntity(top.child) instanceof Villager kid) {
                PopPayload.send(level, kid.getEyePosition().add(0, 0.6, 0),
                        "message.melrodex.koma.pop_huh", 0xFFFFFF, 0.9f);
            }
            unlink(level, top);
        }
    }

    /** The top is gone: drop its challenge and match and free the children involved. */
    static void onGone(ServerLevel level, KomaEntity top) {
        if (top.challenger != null) {
            cancelChallenge(level, top, false);
        }
        if (top.rival != null) {
            unlink(level, top);
        }
        if (top.childTop) {
            free(top.child);
        }
        // matchChild is set on the player's top, so this releases the child it was playing
        // against.
        free(top.matchChild);
    }

    /** Dissolve a match without a winner and free the children it held. */
    private static void unlink(ServerLevel level, KomaEntity top) {
        // The rival is resolved before any field is cleared, so both ends of the link get reset.
        KomaEntity other = top.rival != null && level.getEntity(top.rival) instanceof KomaEntity k ? k : null;
        if (other != null) {
            other.rival = null;
            if (other.childTop) {
                free(other.child);
            }
            free(other.matchChild);
            other.matchChild = null;
        }
        if (top.childTop) {
            free(top.child);
        }
        free(top.matchChild);
        top.matchChild = null;
        top.rival = null;
    }

    /** Mark a child as no longer busy. */
    private static void free(@Nullable UUID child) {
        if (child != null) {
            BUSY.remove(child);
        }
    }

    /**
     * Expired reservations are removed here when they are read, so no separate cleanup pass is
     * needed.
     */
    private static boolean busy(ServerLevel level, UUID child) {
        Long until = BUSY.get(child);
        if (until == null) {
            return false;
        }
        if (until > level.getGameTime()) {
            return true;
        }
        BUSY.remove(child);
        return false;
    }

    private static void lookForChallenger(ServerLevel level, KomaEntity top) {
        long day = day(level);
        Villager best = null;
        double bestDistance = Double.MAX_VALUE;
        // Only awake, AI-driven, unmounted baby villagers that are not already reserved are
        // considered.
        for (Villager v : level.getEntitiesOfClass(Villager.class,
                new AABB(top.blockPosition()).inflate(NOTICE, 4, NOTICE),
                v -> v.isAlive() && v.isBaby() && !v.isSleeping() && !v.isNoAi()
                        && !v.isPassenger() && !busy(level, v.getUUID()))) {
            CompoundTag data = Platform.get().getPersistentData(v);
            // A child stamped with today's day is skipped; a stamp from an earlier day lets it be
            // asked again.
            if (data.contains(CHALLENGE_DAY) && data.getLongOr(CHALLENGE_DAY, 0L) == day) {
                continue; // already challenged today
            }
            if (!v.hasLineOfSight(top)) {
                continue;
            }
            double d = v.distanceToSqr(top);
            if (d < bestDistance) {
                bestDistance = d;
                best = v;
            }
        }
        if (best == null) {
            return;
        }
        // The day is stamped before the match begins, so a child whose challenge is later
        // cancelled still counts as asked today.
        Platform.get().getPersistentData(best).putLong(CHALLENGE_DAY, day);
        BUSY.put(best.getUUID(), level.getGameTime() + BUSY_FOR);
        top.challenger = best.getUUID();
        top.challengeTicks = 0;
        PopPayload.send(level, best.getEyePosition().add(0, 0.6, 0),
                "message.melrodex.koma.pop_notice", 0xFFE070, 1.1f);
    }

    /** Walk the challenger up to the top and throw their own top once close enough. */
    private static void approach(ServerLevel level, KomaEntity top) {
        Villager kid = level.getEntity(top.challenger) instanceof Villager v && v.isAlive() ? v : null;
        // The pre-increment counts each approach tick; past 240 ticks, or once the child dies,
        // unloads or is out of range, the challenge is dropped.
        if (kid == null || kid.distanceToSqr(top) > PRESENT * PRESENT || ++top.challengeTicks > 240) {
            cancelChallenge(level, top, false);
            return;
        }
        Vec3 at = top.position();
        Vec3 away = kid.position().subtract(at).multiply(1, 0, 1);
        // The spot is 2.4 blocks from the top, on the child's side, measured horizontally; when
        // the child stands straight above it, the +x direction is used.
        Vec3 spot = at.add(away.lengthSqr() < 1.0e-4 ? new Vec3(2.4, 0, 0) : away.normalize().scale(2.4));
        // The walk target is reset at ticks 1, 11, 21 and so on, rather than on every tick.
        if (top.challengeTicks % 10 == 1) {
            walk(kid, spot, 0.7f);
        }
        look(kid, top);
        double d = kid.distanceTo(top);
        // && binds tighter than ||: the match starts when the child is within 3.4 blocks after 25
        // ticks, or within 8 blocks after 200 ticks.
        if (d < 3.4 && top.challengeTicks > 25 || top.challengeTicks > 200 && d < 8.0) {
            kid.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            kid.getNavigation().stop();
            PopPayload.send(level, kid.getEyePosition().add(0, 0.7, 0),
                    "message.melrodex.koma.pop_shobu", 0xFFE070, 1.3f);
            // Multiplication binds before XOR, so the day is scaled first and then mixed with the
            // UUID's high bits; the same child on the same day gets the same paint.
            long seed = kid.getUUID().getMostSignificantBits() ^ day(level) * 0x9E3779B97F4A7C15L;
            KomaEntity theirs = KomaEntity.childThrow(level, kid, at, KomaPaint.forChild(seed));
            // The link is set in both directions so that either top can end the match from its own
            // side.
            theirs.rival = top.getUUID();
            top.rival = theirs.getUUID();
            top.matchChild = kid.getUUID();
            top.challenger = null;
            ServerPlayer player = player(level, top);
            if (player != null) {
                player.sendOverlayMessage(Component.translatable(
                        "message.melrodex.koma.challenge").withStyle(ChatFormatting.GOLD));
            }
        } else if (top.challengeTicks > 200) {
            cancelChallenge(level, top, false);
        }
    }

    /** Drop the challenge; the child's day stamp stays, so they are not asked again today. */
    private static void cancelChallenge(ServerLevel level, KomaEntity top, boolean sigh) {
        UUID id = top.challenger;
        // The challenger field is cleared before the null check, so calling this twice does
        // nothing more.
        top.challenger = null;
        if (id == null) {
            return;
        }
        BUSY.remove(id);
        if (sigh && level.getEntity(id) instanceof Villager kid) {
            PopPayload.send(level, kid.getEyePosition().add(0, 0.6, 0),
                    "message.melrodex.koma.pop_aww", 0xFFFFFF, 0.9f);
        }
    }

    private static void watch(ServerLevel level, KomaEntity top) {
        // If the rival is not loaded in this level, the match cannot be watched and is dissolved.
        if (!(level.getEntity(top.rival) instanceof KomaEntity theirs)) {
            unlink(level, top);
            return;
        }
        Vec3 mid = top.position().add(theirs.position()).scale(0.5);
        if (theirs.child != null && level.getEntity(theirs.child) instanceof Villager kid) {
            look(kid, theirs);
        }
        int n = 0;
        for (Villager v : level.getEntitiesOfClass(Villager.class,
                new AABB(top.blockPosition()).inflate(10, 3, 10),
                v -> v.isAlive() && v.isBaby() && !v.isSleeping() && !v.isNoAi() && !busy(level, v.getUUID()))) {
            // The post-increment lets four villagers through and breaks on the fifth.
            if (n++ >= 4) {
                break; // a ring, not a crowd
            }
            Vec3 from = v.position().subtract(mid).multiply(1, 0, 1);
            Vec3 dir = from.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : from.normalize();
            // Villagers already within 3.4 blocks of the midpoint stay put; the others are sent to
            // 2.8 blocks out on their own side, forming a ring.
            if (from.length() > 3.4) {
                walk(v, mid.add(dir.scale(2.8)), 0.6f);
            }
            look(v, top);
        }
    }

    private static void decide(ServerLevel level, KomaEntity winner, KomaEntity loser, boolean forfeit) {
        winner.rival = null;
        loser.rival = null;
        winner.won = true;
        // Each child is released by its role: the thrower of a child top, or the opponent recorded
        // on a player's top.
        free(winner.childTop ? winner.child : winner.matchChild);
        free(loser.childTop ? loser.child : loser.matchChild);
        winner.matchChild = null;
        loser.matchChild = null;
        // When a child beats a player's top, the child celebrates and the player's top is left
        // where it is; a match between two tops of the same kind gives no reward.
        if (winner.childTop && !loser.childTop) {
            Villager kid = winner.child != null && level.getEntity(winner.child) instanceof Villager v ? v : null;
            if (kid != null) {
                PopPayload.send(level, kid.getEyePosition().add(0, 0.7, 0),
                        forfeit ? "message.melrodex.koma.pop_huh" : "message.melrodex.koma.pop_yatta",
                        0xFFE070, 1.25f);
                level.playSound(null, kid.getX(), kid.getEyeY(), kid.getZ(), SoundEvents.VILLAGER_CELEBRATE,
                        SoundSource.NEUTRAL, 1.0f, 1.7f);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, kid.getX(), kid.getEyeY() + 0.3, kid.getZ(),
                        8, 0.3, 0.3, 0.3, 0.02);
                kid.getJumpControl().jump();
            }
            ServerPlayer player = player(level, loser);
            if (player != null) {
                player.sendOverlayMessage(Component.translatable(
                        "message.melrodex.koma.lost").withStyle(ChatFormatting.YELLOW));
            }
        } else if (loser.childTop && !winner.childTop) {
            Villager kid = loser.child != null && level.getEntity(loser.child) instanceof Villager v ? v : null;
            ServerPlayer player = player(level, winner);
            Vec3 from = loser.position().add(0, 0.25, 0);
            // The prize is copied before discard, so the item survives the entity's removal.
            ItemStack prize = loser.getItem().copy();
            loser.discard();
            if (kid != null) {
                PopPayload.send(level, kid.getEyePosition().add(0, 0.7, 0),
                        "message.melrodex.koma.pop_maitta", 0xFFFFFF, 1.25f);
                level.playSound(null, kid.getX(), kid.getEyeY(), kid.getZ(), SoundEvents.VILLAGER_NO,
                        SoundSource.NEUTRAL, 1.0f, 1.6f);
            }
            // The prize is thrown only to an owner in the same level and within 32 blocks;
            // otherwise it just drops where the child's top stood.
            if (player != null && player.level() == level && player.distanceToSqr(from) < 32 * 32) {
                // Toss the prize in an arc toward the winner's owner.
                Vec3 d = player.position().add(0, 0.8, 0).subtract(from);
                int ticks = 14;
                ItemEntity item = new ItemEntity(level, from.x, from.y, from.z, prize,
                        d.x / ticks, (d.y + 0.02 * ticks * ticks) / ticks, d.z / ticks);
                // A short pickup delay keeps the item from being grabbed the moment it spawns.
                item.setPickUpDelay(6);
                level.addFreshEntity(item);
                level.addFreshEntity(new ExperienceOrb(level, from.x, from.y, from.z, 6));
                ModAdvancements.grant(player, "shobu");
                player.sendSystemMessage(Component.translatable(
                        "message.melrodex.koma.won").withStyle(ChatFormatting.GOLD));
                PopPayload.send(level, winner.position().add(0, 0.8, 0),
                        "message.melrodex.koma.pop_win", 0xFFE070, 1.2f);
            } else {
                level.addFreshEntity(new ItemEntity(level, from.x, from.y, from.z, prize));
            }
        }
    }

    @Nullable
    private static ServerPlayer player(ServerLevel level, KomaEntity top) {
        // The cast to Object lets the instanceof pattern narrow the Player result to ServerPlayer,
        // giving null for an unset owner or an absent player.
        return top.owner != null && (Object) level.getPlayerByUUID(top.owner) instanceof ServerPlayer p ? p : null;
    }

    private static long day(ServerLevel level) {
        // The day index comes from the overworld clock, which every dimension shares; floorDiv
        // keeps it correct for negative times.
        return Math.floorDiv(level.getServer().overworld().getOverworldClockTime(), 24000L);
    }

    private static void walk(Villager v, Vec3 target, float speed) {
        // A distance of 0 in WalkTarget asks the villager to reach the exact point.
        v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, speed, 0));
    }

    private static void look(Villager v, Entity target) {
        v.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, false));
        // Setting both the brain memory and the look control makes the villager turn now and keep
        // facing the target.
        v.getLookControl().setLookAt(target);
    }

    public static void clear() {
        // Only the reservations live here; the day stamps stay in villager and player data.
        BUSY.clear();
    }
}
