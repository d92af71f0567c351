/*
 * Server-side state for a hanetsuki game: invited villagers become partners in a static map keyed
 * by villager UUID, and the per-level `tick` either releases a partner or drives it toward the
 * nearest `HaneEntity` to hit or fumble it. When a hane lands, `onLanded` picks the loser as the
 * nearest living participant or hagoita holder that was not the last hitter, and inks it. The ink
 * count and time sit in the entity's persistent data. `INKED` lists the entities that `washInk`
 * checks every 20 ticks, and each change in count is sent to clients through `sync`.
 */
package com.melrodex.hanetsuki;

import com.melrodex.network.InkPayload;
import com.melrodex.network.Net;
import com.melrodex.platform.Platform;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Game state: villager partners (invited by a player, they are handed a hagoita,
 * stay near the player and play), and ink (marks on the loser; synced to nearby
 * clients for rendering; washes off after a while or in water).
 */
public final class Hanetsuki {
    /**
     * Only static members; the class is never instantiated.
     */
    private Hanetsuki() {}

    /**
     * Upper bound for the stored mark count; an entity already at 4 that loses again stays at 4.
     */
    public static final int MAX_INK = 4;
    /**
     * Compared with the stored ink time in `washInk`, which runs every 20 ticks, so a mark can
     * outlive this by up to 19 ticks.
     */
    private static final int INK_TICKS = 6000; // 5 min until it washes off dry
    private static final int PARTNER_TICKS = 3600; // 3 min of play

    /**
     * Which player invited the villager and the game time after which the partnership ends.
     */
    private record Partner(UUID player, long until) {}

    /**
     * Keyed by villager UUID, so a villager has at most one partner player at a time; entries live
     * only in memory.
     */
    private static final Map<UUID, Partner> PARTNERS = new HashMap<>();
    /**
     * UUIDs whose ink may need washing; only entities in this set are ever checked by `washInk`.
     */
    private static final Set<UUID> INKED = new HashSet<>();

    // --- partners ---

    /** Invite a villager/wandering trader to play. Returns false if it is a baby or asleep. */
    public static boolean invite(ServerLevel level, AbstractVillager villager, Player player) {
        if (villager.isBaby() || villager.isSleeping()) return false;
        // `put` replaces any earlier entry, so re-inviting switches the partner player and
        // restarts the 3600-tick timer.
        PARTNERS.put(villager.getUUID(), new Partner(player.getUUID(), level.getGameTime() + PARTNER_TICKS));
        villager.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.HAGOITA.get()));
        // A zero drop chance keeps the handed-out hagoita from being dropped.
        villager.setDropChance(EquipmentSlot.MAINHAND, 0f);
        level.playSound(null, villager, SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1f, 1.1f);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, villager.getX(), villager.getY() + 2.1,
                villager.getZ(), 6, 0.3, 0.2, 0.3, 0);
        player.sendOverlayMessage(Component.translatable("message.melrodex.hanetsuki.invited"));
        return true;
    }

    public static boolean isPartner(Entity entity) {
        return PARTNERS.containsKey(entity.getUUID());
    }

    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        // Uses an explicit iterator so finished partnerships can be removed during the loop.
        for (var it = PARTNERS.entrySet().iterator(); it.hasNext(); ) {
            var e = it.next();
            Entity entity = level.getEntity(e.getKey());
            // An absent entity keeps its entry even past its end time; it is only released once it
            // is found in this level again.
            if (entity == null) continue; // not loaded — keep the entry
            Player player = level.getPlayerByUUID(e.getValue().player());
            // Ends the partnership if the entity is no longer a living villager, the time is
            // strictly past `until`, or the player is missing from this level or more than 32
            // blocks away (squared 1024).
            if (!(entity instanceof AbstractVillager villager) || !villager.isAlive()
                    || now > e.getValue().until()
                    || player == null || player.distanceToSqr(villager) > 32 * 32) {
                // Clears the main hand only if it holds the hagoita, so other held items are not
                // wiped.
                if (entity instanceof AbstractVillager v && v.getMainHandItem().is(ModItems.HAGOITA.get())) {
                    v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                }
                it.remove();
                continue;
            }
            play(level, villager, player);
        }
        // Washing runs only on game times that are multiples of 20.
        if (now % 20 == 0) washInk(level);
    }

    private static void play(ServerLevel level, AbstractVillager villager, Player partner) {
        HaneEntity hane = null;
        // Squared radius; the inflated box is a cube, so hanes in its corners beyond 14 blocks are
        // rejected here.
        double best = 14 * 14;
        for (HaneEntity h : level.getEntitiesOfClass(HaneEntity.class,
                villager.getBoundingBox().inflate(14))) {
            double d = h.distanceToSqr(villager);
            // Skips a hane this villager hit last, so it does not chase its own shot.
            if (d < best && !villager.getUUID().equals(h.lastHitter())) {
                best = d;
                hane = h;
            }
        }
        if (hane == null) {
            // Idle: hold position near the partner (between a courtesy gap and close enough to see).
            Vec3 away = villager.position().subtract(partner.position()).multiply(1, 0, 1);
            double dist = away.length();
            // Keeps the villager 4.5 to 10 blocks out. For example, at 2 blocks it walks to a
            // point 7 blocks from the partner in its current direction.
            if (dist < 4.5 || dist > 10) {
                // When standing on the partner's spot the direction is undefined, so a fixed
                // direction avoids dividing by zero.
                Vec3 dir = dist < 1.0e-3 ? new Vec3(0, 0, -1) : away.scale(1 / dist);
                walkTo(villager, partner.position().add(dir.scale(7)), 0.6f);
            }
            lookAt(villager, partner);
            return;
        }
        hane.join(villager.getUUID());
        lookAt(villager, hane);
        // `fumbledBy` is set in the fumble branch below, so after a miss this villager only
        // watches that hane.
        if (villager.getUUID().equals(hane.fumbledBy)) return;           // that one's out
        // Move under the point where the hane will come down to paddle height.
        Vec3 landing = predictLanding(hane, villager.getY() + 1.2);
        // Uses `landing.y` on both sides, so only the horizontal distance counts; 0.36 is 0.6
        // squared.
        if (landing.distanceToSqr(villager.getX(), landing.y, villager.getZ()) > 0.36) {
            walkTo(villager, new Vec3(landing.x, villager.getY(), landing.z), 0.85f);
        }
        double dx = hane.getX() - villager.getX();
        double dz = hane.getZ() - villager.getZ();
        double dy = hane.getY() - villager.getY();
        // Hit window: within 1.9 blocks horizontally (3.61 = 1.9²), 0.4 to 2.6 above the feet, not
        // rising faster than 0.1, and more than 6 ticks after the last hit.
        if (dx * dx + dz * dz < 3.61 && dy > 0.4 && dy < 2.6
                && hane.getDeltaMovement().y < 0.1 && hane.sinceHit() > 6) {
            // Skill roll: villagers aim for the partner, score mostly good shots,
            // and fumble more often as the rally grows or on smashes.
            float chance = 0.92f - 0.035f * hane.rally() - (hane.isSmash() ? 0.30f : 0);
            if (level.getRandom().nextFloat() < Math.max(0.3f, chance)) {
                // Aims from villager to partner with Gaussian scatter (standard deviation 1.2) on
                // x and z.
                Vec3 aim = partner.position().subtract(villager.position())
                        .add(level.getRandom().nextGaussian() * 1.2, 0, level.getRandom().nextGaussian() * 1.2);
                HaneEntity.Shot shot = level.getRandom().nextFloat() < 0.15f
                        ? HaneEntity.Shot.PERFECT : HaneEntity.Shot.GOOD;
                hane.hit(villager, aim, shot);
                villager.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
                // A small hop goes with the swing.
                villager.setDeltaMovement(villager.getDeltaMovement().add(0, 0.28, 0));
            } else {
                // The hane is not hit, so it falls and lands, and `onLanded` scores the rally.
                hane.fumbledBy = villager.getUUID();
                villager.setDeltaMovement(villager.getDeltaMovement().add(0, 0.2, 0));
                level.playSound(null, villager, SoundEvents.VILLAGER_AMBIENT, SoundSource.NEUTRAL, 1f, 1.3f);
            }
        }
    }

    /**
     * `Villager` instances steer through brain memories; other villager kinds, such as wandering
     * traders, use navigation directly at speed + 0.2.
     */
    private static void walkTo(AbstractVillager villager, Vec3 target, float speed) {
        if (villager instanceof Villager v) {
            v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, speed, 0));
        } else {
            villager.getNavigation().moveTo(target.x, target.y, target.z, speed + 0.2);
        }
    }

    private static void lookAt(AbstractVillager villager, Entity target) {
        if (villager instanceof Villager v) {
            v.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
        }
        villager.getLookControl().setLookAt(target);
    }

    /** Simulate the hane's fall to the villager's paddle height. */
    static Vec3 predictLanding(HaneEntity hane, double height) {
        Vec3 p = hane.position();
        Vec3 v = hane.getDeltaMovement();
        // Steps use the hane's own drag, gravity and fall cap. After 120 steps without reaching the
        // height, the last simulated point is returned.
        for (int i = 0; i < 120; i++) {
            v = v.scale(HaneEntity.DRAG).add(0, -HaneEntity.GRAVITY, 0);
            if (v.y < -HaneEntity.TERMINAL) v = new Vec3(v.x, -HaneEntity.TERMINAL, v.z);
            Vec3 next = p.add(v);
            // Only a descending step can end the search, so a hane that starts below the height
            // and rises is followed until it comes back down.
            if (v.y < 0 && next.y <= height) return next;
            p = next;
        }
        return p;
    }

    // --- landing scoring ---

    static void onLanded(ServerLevel level, HaneEntity hane, Vec3 at, @Nullable UUID lastHitter,
                         Set<UUID> players, int rally) {
        // Who dropped it: any nearby player/partner hagoita holder who didn't touch it last.
        Set<LivingEntity> candidates = new LinkedHashSet<>();
        // Gathers the listed participants found in this level plus every hagoita holder within 10
        // blocks; the set drops duplicates and keeps insertion order for ties.
        for (UUID uuid : players) {
            if (level.getEntity(uuid) instanceof LivingEntity living) candidates.add(living);
        }
        candidates.addAll(level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(10), e -> e.getMainHandItem().is(ModItems.HAGOITA.get())));
        LivingEntity loser = null;
        double best = 10 * 10;
        for (LivingEntity living : candidates) {
            // The last hitter can never lose. Because `best` starts at 10², candidates farther
            // than 10 blocks are ignored.
            if (living.getUUID().equals(lastHitter) || !living.isAlive()) continue;
            double d = living.distanceToSqr(at);
            if (d < best) {
                best = d;
                loser = living;
            }
        }
        Entity winnerEntity = lastHitter != null ? level.getEntity(lastHitter) : null;
        // With no eligible loser the rally has no one to score against, so only a player hitter
        // with a positive rally is told its length.
        if (loser == null) {
            if (winnerEntity instanceof ServerPlayer player && rally > 0) {
                player.sendOverlayMessage(Component.translatable(
                        "message.melrodex.hanetsuki.solo", rally));
            }
            return;
        }
        ink(level, loser);
        Component name = loser.getDisplayName();
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(at) < 24 * 24) {
                p.sendOverlayMessage(Component.translatable(
                        "message.melrodex.hanetsuki.lost", name, rally + 1).withStyle(ChatFormatting.GOLD));
            }
        }
        // Hearts appear only when a villager loses to a player's shot.
        if (loser instanceof AbstractVillager villager && winnerEntity instanceof ServerPlayer) {
            level.sendParticles(ParticleTypes.HEART, villager.getX(), villager.getY() + 2.2,
                    villager.getZ(), 3, 0.3, 0.2, 0.3, 0);
            // A long rally sometimes earns an emerald.
            if (rally >= 3 && level.getRandom().nextFloat() < 0.35f) {
                villager.spawnAtLocation((ServerLevel) villager.level(), new ItemStack(Items.EMERALD));
            }
        }
    }

    // --- ink ---

    public static int ink(Entity entity) {
        // Returns 0 when no ink is stored.
        return Platform.get().getPersistentData(entity).getIntOr("melrodex:ink", 0);
    }

    public static void ink(ServerLevel level, LivingEntity entity) {
        CompoundTag data = Platform.get().getPersistentData(entity);
        // At the cap the count stays at 4, but the time below is still refreshed, which restarts
        // the wash-off timer.
        int marks = Math.min(MAX_INK, data.getIntOr("melrodex:ink", 0) + 1);
        data.putInt("melrodex:ink", marks);
        data.putLong("melrodex:ink_time", level.getGameTime());
        // Registers the entity so `washInk` will check it.
        INKED.add(entity.getUUID());
        sync(entity, marks);
        level.playSound(null, entity, ModSounds.HANETSUKI_INK.get(), SoundSource.PLAYERS, 1f, 1f);
        level.sendParticles(ModParticles.INK.get(), entity.getX(), entity.getEyeY(), entity.getZ(),
                14, 0.25, 0.2, 0.25, 0.05);
    }

    public static void clearInk(LivingEntity entity) {
        Platform.get().getPersistentData(entity).remove("melrodex:ink");
        Platform.get().getPersistentData(entity).remove("melrodex:ink_time");
        INKED.remove(entity.getUUID());
        sync(entity, 0);
    }

    public static void sync(Entity entity, int marks) {
        // The byte cast is lossless because the count never exceeds `MAX_INK`.
        Net.trackingAndSelf(entity, new InkPayload(entity.getId(), (byte) marks));
    }

    public static void onStartTracking(Entity target, ServerPlayer viewer) {
        // A viewer who starts tracking later receives the current count. Re-adding the UUID also
        // lets ink read from saved persistent data be washed.
        int marks = ink(target);
        if (marks > 0) {
            INKED.add(target.getUUID());
            Net.toPlayer(viewer, new InkPayload(target.getId(), (byte) marks));
        }
    }

    private static void washInk(ServerLevel level) {
        long now = level.getGameTime();
        for (var it = INKED.iterator(); it.hasNext(); ) {
            Entity e = level.getEntity(it.next());
            // Entities not found in this level are skipped but stay in the set.
            if (!(e instanceof LivingEntity living)) continue;
            // A missing ink time reads as 0, so once game time passes 6000 such an entity counts
            // as old.
            boolean old = now - Platform.get().getPersistentData(living).getLongOr("melrodex:ink_time", 0) > INK_TICKS;
            // Also removes entries whose ink was already cleared elsewhere.
            if (living.isInWater() || old || ink(living) == 0) {
                if (ink(living) > 0) {
                    level.sendParticles(ParticleTypes.SPLASH, living.getX(), living.getEyeY(),
                            living.getZ(), 10, 0.2, 0.2, 0.2, 0.1);
                    // Here the ink is present and not old, so the entity is in water; only then is
                    // the player told.
                    if (living instanceof ServerPlayer player && !old) {
                        player.sendOverlayMessage(Component.translatable(
                                "message.melrodex.hanetsuki.washed"));
                    }
                }
                Platform.get().getPersistentData(living).remove("melrodex:ink");
                Platform.get().getPersistentData(living).remove("melrodex:ink_time");
                // Sends 0 even when nothing was stored, which resets client state.
                sync(living, 0);
                it.remove();
            }
        }
    }
}
