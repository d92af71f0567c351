/*
 * Runs the shishigashira mechanics on the server: clacks, bites, the timed dance, the villager
 * crowd around it, and the coin tips that follow. A clack is accepted only from a player wearing
 * the head with an empty main hand. It resolves a target, plays effects and dispatches a bite by
 * entity type; during a dance it also adds excitement. toggleDance records a Dance keyed by player
 * UUID, and each call to tick runs queued villager level-ups and due delayed actions, then
 * advances every dance: it decays excitement, gathers villagers once a second and ends the dance
 * after DANCE_TICKS. A finished dance, or applause, promises tips through promise and pays them
 * later in toss, with PENDING and TOSSING shared so the daily cap counts coins still in the air.
 */
package com.melrodex.shishimai;

import com.melrodex.Config;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.mixin.VillagerAccessor;
import com.melrodex.mixin.ZombieVillagerInvoker;
import com.melrodex.network.Net;
import com.melrodex.network.PopPayload;
import com.melrodex.network.ShishimaiFxPayload;
import com.melrodex.newyear.NewYearData;
import com.melrodex.platform.Platform;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.PlayerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The shishigashira (lion dance) mechanics: clacking and biting with the worn lion head, the
 * dance itself, and the villager crowd that gathers around it and tosses ohineri.
 */
public final class Shishimai {
    /** Ticks per beat. 120 BPM at 20 ticks/second — shared by judging and animation. */
    public static final int BEAT = 10;
    /** Length of a dance: 96 beats. */
    public static final int DANCE_TICKS = 96 * BEAT;
    /** Silence between launch and the first beat, so the start is not a flinch. */
    public static final int LEAD_IN = BEAT * 2;

    /** Per-clack judgement from the client-side timing window. */
    public static final int MISS = 0;
    /**
     * Any grade above MISS scores in a running dance; GOOD adds 1.5 excitement.
     */
    public static final int GOOD = 1;
    /** Pays double excitement. */
    public static final int PERFECT = 2;

    /** Bite reach from the mouth, in blocks. */
    private static final double BITE_RANGE = 1.75;
    /**
     * Horizontal half-width of the box gather searches, with a vertical half-height of 6; stop
     * only pays watchers within half of this, 10 blocks.
     */
    private static final double CROWD_RANGE = 20.0;
    /** Distance at which watchers stand around the dancer. */
    private static final double RING = 3.8;

    /** Stamped on villagers the lion has bitten for the current year key. */
    public static final String LION_YEAR = "melrodex:lion_year";
    /** Stamped on villagers who already tipped today. */
    public static final String TIP_DAY = "melrodex:tip_day";
    // Cooldown timestamps kept in the player's persistent data.
    private static final String LAST_CLACK = "melrodex:lion_clack";
    /**
     * Each holds the game time of the last accepted action: LAST_BITE gates biteMonster against
     * BITE_COOLDOWN, and LAST_TOGGLE gates toggleDance at 20 ticks.
     */
    private static final String LAST_BITE = "melrodex:lion_bite";
    private static final String LAST_TOGGLE = "melrodex:lion_toggle";

    // Per-player daily records kept in PlayerData.
    private static final String FED_DAY = "melrodex_lion_fed_day";
    /**
     * TIPS_DAY is a day index, the overworld clock divided by 24000, and TIPS_COUNT is the number
     * of coins that actually landed on that day; toss resets the count when the day changes.
     */
    private static final String TIPS_DAY = "melrodex_ohineri_day";
    private static final String TIPS_COUNT = "melrodex_ohineri_count";
    /**
     * The cap is checked against landed coins plus PENDING at promise time, and against landed
     * coins alone when a coin is tossed.
     */
    private static final int TIPS_PER_DAY = 12;

    /** Ticks between monster bites. */
    private static final int BITE_COOLDOWN = 20;

    /**
     * One entry per dancing player; presence here is what dancing tests. Entries are removed by
     * stop, forget and clear.
     */
    private static final Map<UUID, Dance> DANCES = new HashMap<>();
    /**
     * Each entry holds an absolute overworld game time; tick collects the due entries and runs
     * them.
     */
    private static final List<Later> LATER = new ArrayList<>();
    /** Coins promised to players whose toss has not landed yet; counted against the daily purse. */
    private static final Map<UUID, Integer> PENDING = new HashMap<>();
    /** Villagers with a toss en route, so one dance cannot promise the same man twice. */
    private static final Set<UUID> TOSSING = new HashSet<>();
    /** Reach for a target the client picked. */
    public static final double PICK_RANGE = 2.4;

    /**
     * State of one running dance. start is the game time of the first beat, after LEAD_IN.
     * dimension lets tick stop the dance when the dancer changes dimension. inRing counts gather
     * passes a villager spent inside the ring, and watchers holds those who reached two. bitten
     * holds villagers bitten during this dance, so each one adds excitement once.
     */
    private static final class Dance {
        final long start;
        final ResourceKey<Level> dimension;
        float excitement;
        final Set<UUID> watchers = new HashSet<>();
        final Map<UUID, Integer> inRing = new HashMap<>();
        final Set<UUID> bitten = new HashSet<>();
        /**
         * Last rounded excitement sent to the dancer; -1 can never equal a rounded value in
         * 0..100, so the first check always sends.
         */
        int sent = -1;
        /**
         * Starts below any real beat index, so the first graded clack of a dance always scores.
         */
        long lastScoredBeat = Long.MIN_VALUE;

        Dance(long start, ResourceKey<Level> dimension) {
            this.start = start;
            this.dimension = dimension;
        }

        /**
         * Clamped to 0..100, so for example 99 plus a PERFECT's 3 gives 100, not 102.
         */
        void excite(float amount) {
            this.excitement = Mth.clamp(this.excitement + amount, 0, 100);
        }
    }

    /**
     * time is absolute overworld game time, as written by later.
     */
    private record Later(long time, Runnable action) {}

    private Shishimai() {}

    /**
     * Gate for clack and toggleDance, and tick ends a dance as soon as this turns false.
     */
    public static boolean wears(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.SHISHIGASHIRA.get());
    }

    public static boolean dancing(Player player) {
        return DANCES.containsKey(player.getUUID());
    }

    /** The mouth hole of the shishigashira, ahead of the eyes the camera rides on. */
    public static Vec3 mouth(LivingEntity wearer) {
        // Point 0.7 blocks along the gaze and 0.12 below the eyes. Bite range is measured from
        // here, and the delayed chewing pops call it again so they follow the player's current
        // pose.
        return wearer.getEyePosition().add(wearer.getLookAngle().scale(0.7)).add(0, -0.12, 0);
    }

    /** The client heard the left click and graded it; from here on it is our turn to witness. */
    public static void clack(ServerPlayer player, int targetId, int grade) {
        // A rejected clack returns before the cooldown stamp is written, so it does not delay the
        // next valid one.
        if (!wears(player) || !player.getMainHandItem().isEmpty() || player.isSpectator()) return;

        ServerLevel level = player.level();
        long now = level.getGameTime();
        CompoundTag marks = Platform.get().getPersistentData(player);
        // Bound the effect of an overeager client instead of trusting it to send right.
        if (marks.contains(LAST_CLACK) && now - marks.getLongOr(LAST_CLACK, 0) < 3
                && now >= marks.getLongOr(LAST_CLACK, 0)) return;
        // The check above drops clacks within 3 ticks of the stored time: last 100 and now 102 is
        // dropped, now 103 is accepted. The now >= last condition keeps a stored time that lies in
        // the future from blocking clacks indefinitely.
        marks.putLong(LAST_CLACK, now);

        // The target decides the sound (bite or clack) and the hit flag in the effect payload, and
        // it is what receives the bite below.
        LivingEntity target = target(player, targetId);
        Vec3 mouth = mouth(player);
        level.playSound(player, mouth.x, mouth.y, mouth.z,
                target != null ? ModSounds.SHISHIMAI_BITE.get() : ModSounds.SHISHIMAI_CLACK.get(),
                SoundSource.PLAYERS, 1, 0.95f + level.getRandom().nextFloat() * 0.1f);
        // The payload carries the game time and 1 when something was hit, 0 for an empty clack.
        Net.tracking(player, new ShishimaiFxPayload(ShishimaiFxPayload.CLACK, player.getId(), now,
                target != null ? 1 : 0));
        ModAdvancements.grant(player, "shishimai");

        Dance dance = DANCES.get(player.getUUID());
        // Scoring needs a dance past its lead-in and a grade above MISS; the bite below happens
        // whether or not anything scored.
        if (dance != null && now >= dance.start && grade > MISS) {
            // Dedupe clacks that landed in the same beat; nobody improvises harder by mashing.
            long beat = Math.round((now - dance.start) / (double) BEAT);
            // Clacks round to the nearest beat index: with start 1000, now 1014 gives 1.4, so beat
            // 1, and now 1016 gives 1.6, so beat 2. Every clack within half a beat of the same
            // beat therefore scores once.
            if (beat != dance.lastScoredBeat) {
                dance.lastScoredBeat = beat;
                // PERFECT adds 3 and GOOD adds 1.5.
                dance.excite(grade >= PERFECT ? 3.0f : 1.5f);
            }
        }
        if (target != null) {
            // dance is null outside a dance; the bite still happens and only the excitement
            // bonuses are skipped.
            bite(player, target, dance);
        }
    }

    /**
     * Returns the client's chosen entity if it passes biteable within PICK_RANGE, 2.4. Otherwise
     * it returns the living entity whose eyes are nearest the mouth among those biteable within
     * BITE_RANGE, 1.75. Returns null when nothing qualifies.
     */
    @Nullable
    private static LivingEntity target(ServerPlayer player, int targetId) {
        Vec3 mouth = mouth(player);
        // Prefer the client's pick, as long as it is within reach.
        if (targetId >= 0 && player.level().getEntity(targetId) instanceof LivingEntity picked
                && biteable(player, picked, PICK_RANGE)) {
            return picked;
        }
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // The 2.5 inflation around the mouth must stay at least BITE_RANGE, or candidates in reach
        // would never be examined.
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(mouth, mouth).inflate(2.5), e -> e != player)) {
            if (!biteable(player, e, BITE_RANGE)) continue;
            double d = e.getEyePosition().distanceTo(mouth);
            if (d < bestDistance) {
                bestDistance = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * Rejects the wearer itself, dead, spectating or invisible targets, and eyes farther from the
     * mouth than range; then applies the gaze and sight tests below.
     */
    public static boolean biteable(LivingEntity wearer, LivingEntity e, double range) {
        if (e == wearer || !e.isAlive() || e.isSpectator() || e.isInvisible()) return false;
        Vec3 head = e.getEyePosition();
        if (head.distanceTo(mouth(wearer)) > range) return false;
        // The target has to be roughly in front of the wearer's gaze.
        Vec3 to = head.subtract(wearer.getEyePosition());
        // A dot product above 0.35 keeps targets within about 69.5 degrees of the look direction.
        // When the eyes nearly coincide the direction is undefined, so the angle test is skipped.
        if (to.lengthSqr() >= 1.0E-4 && to.normalize().dot(wearer.getLookAngle()) <= 0.35) return false;
        // Line of sight is checked last, after the cheaper distance and angle tests.
        return wearer.hasLineOfSight(e);
    }

    /** One clack landed with something in view. */
    private static void bite(ServerPlayer player, LivingEntity target, @Nullable Dance dance) {
        // The bite pop shows for every target. Order matters below: ZombieVillager is tested
        // before Enemy so a zombie villager can be cured, and falls back to a monster bite only
        // when exorcise returns false.
        ServerLevel level = player.level();
        Vec3 head = target.getEyePosition();
        PopPayload.send(level, head.add(0, 0.55, 0), "message.melrodex.shishimai.pop_bite",
                0xFFFFFF, 1.15f);

        if (target instanceof Villager villager) {
            if (villager.isBaby()) {
                biteChild(player, villager, dance);
            } else {
                biteVillager(player, villager, dance);
            }
        } else if (target instanceof ZombieVillager zombie) {
            if (!exorcise(player, zombie)) biteMonster(player, zombie);
        } else if (target instanceof Player other) {
            biteFriend(player, other);
        } else if (target instanceof Enemy) {
            biteMonster(player, target);
        } else {
            // Anything else just jumps in surprise.
            target.setDeltaMovement(target.getDeltaMovement().add(0, 0.38, 0));
            // Marks the entity so the added upward velocity is sent to clients.
            target.needsSync = true;
            PopPayload.send(level, head.add(0, 0.9, 0),
                    "message.melrodex.shishimai.pop_startled", 0xFFE070, 1.0f);
        }
    }

    /** Grown-ups get smarter, once per year key. */
    private static void biteVillager(ServerPlayer player, Villager villager, @Nullable Dance dance) {
        // A villager counts as fresh when it has no LION_YEAR stamp or the stamp differs from the
        // current yearKey.
        ServerLevel level = player.level();
        Vec3 head = villager.getEyePosition();
        CompoundTag data = Platform.get().getPersistentData(villager);
        int year = yearKey(level);
        boolean fresh = !data.contains(LION_YEAR) || data.getIntOr(LION_YEAR, 0) != year;
        // The +8 excitement applies once per villager per dance, whether or not the villager is
        // fresh.
        if (dance != null && dance.bitten.add(villager.getUUID())) dance.excite(8.0f);

        if (!fresh) {
            // Already bitten this year: just a laugh.
            PopPayload.send(level, head.add(0, 1.0, 0),
                    "message.melrodex.shishimai.pop_laugh", 0xFFFFFF, 0.9f);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, head.x, head.y + 0.4, head.z,
                    4, 0.3, 0.3, 0.3, 0.02);
            return;
        }
        // Stamped before any reward, so a second bite in the same year key takes the laugh branch
        // above.
        data.putInt(LION_YEAR, year);
        // Gossip is credited to this player's UUID only.
        villager.getGossips().add(player.getUUID(), GossipType.MINOR_POSITIVE, 10);

        VillagerData vd = villager.getVillagerData();
        // A worker has a profession other than NONE or NITWIT.
        boolean worker = !vd.profession().is(VillagerProfession.NONE)
                && !vd.profession().is(VillagerProfession.NITWIT);
        // When canLevelUp is false, at the top level, a worker falls through to the proud branch.
        if (worker && VillagerData.canLevelUp(vd.level())) {
            // Fill the experience up to this level's cap; the level-up itself runs a little later.
            villager.setVillagerXp(Math.max(villager.getVillagerXp(),
                    VillagerData.getMaxXpPerLevel(vd.level())));
            // The level-up is queued, not run now: tick performs it once 40 ticks have passed and
            // the villager is not trading. Math.max keeps any experience already above this
            // level's cap.
            levelUpSoon(villager);
            PopPayload.send(level, head.add(0, 1.05, 0),
                    "message.melrodex.shishimai.pop_smarter", 0x9FE8FF, 1.2f);
            level.sendParticles(ParticleTypes.ENCHANT, head.x, head.y + 0.6, head.z,
                    40, 0.35, 0.5, 0.35, 0.6);
            level.playSound(null, head.x, head.y, head.z, SoundEvents.PLAYER_LEVELUP,
                    SoundSource.NEUTRAL, 0.5f, 1.6f);
            player.sendOverlayMessage(Component.translatable(
                    "message.melrodex.shishimai.smarter", villager.getDisplayName())
                    .withStyle(ChatFormatting.AQUA));
            ModAdvancements.grant(player, "atama");
        } else if (vd.profession().is(VillagerProfession.NITWIT)) {
            PopPayload.send(level, head.add(0, 1.05, 0),
                    "message.melrodex.shishimai.pop_nitwit", 0xFFFFFF, 1.0f);
        } else {
            // Jobless or already at the top level.
            PopPayload.send(level, head.add(0, 1.05, 0),
                    "message.melrodex.shishimai.pop_proud", 0xFFE070, 1.0f);
        }
        // Every fresh bite, whatever the branch, ends with these particles.
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, head.x, head.y + 0.4, head.z,
                8, 0.4, 0.4, 0.4, 0.02);
    }

    /**
     * Bitten children cry, then cheer and age up. Adults nearby think better of the player.
     * The same year stamp keeps it to once per child and year key.
     */
    private static void biteChild(ServerPlayer player, Villager child, @Nullable Dance dance) {
        // Fresh and stale are tested exactly as for adults, sharing the LION_YEAR stamp.
        ServerLevel level = player.level();
        Vec3 head = child.getEyePosition();
        CompoundTag data = Platform.get().getPersistentData(child);
        int year = yearKey(level);
        boolean fresh = !data.contains(LION_YEAR) || data.getIntOr(LION_YEAR, 0) != year;
        // A child bitten during a dance adds 12 excitement, once per child per dance.
        if (dance != null && dance.bitten.add(child.getUUID())) dance.excite(12.0f);

        if (!fresh) {
            PopPayload.send(level, head.add(0, 0.8, 0),
                    "message.melrodex.shishimai.pop_laugh", 0xFFFFFF, 0.9f);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, head.x, head.y + 0.3, head.z,
                    4, 0.25, 0.25, 0.25, 0.02);
            return;
        }
        // Stamped before the delayed steps are queued, so biting again while it still cries only
        // laughs.
        data.putInt(LION_YEAR, year);

        // Phase one: crying.
        PopPayload.send(level, head.add(0, 0.8, 0),
                "message.melrodex.shishimai.pop_cry", 0x9CC8FF, 1.25f);
        level.playSound(null, head.x, head.y, head.z, SoundEvents.VILLAGER_HURT,
                SoundSource.NEUTRAL, 1.0f, 1.9f);
        level.sendParticles(ParticleTypes.FALLING_WATER, head.x, head.y + 0.05, head.z,
                14, 0.18, 0.05, 0.18, 0);
        // A small hop, synced to clients through needsSync.
        child.setDeltaMovement(child.getDeltaMovement().add(0, 0.25, 0));
        child.needsSync = true;

        // The delayed steps hold the UUID, not the entity; each looks the child up again and does
        // nothing if it is gone or dead.
        UUID id = child.getUUID();
        // More sobbing, then a cheer and a growth spurt.
        later(level, 22, () -> {
            Entity e = level.getEntity(id);
            if (!(e instanceof Villager c) || !c.isAlive()) return;
            Vec3 h = c.getEyePosition();
            level.sendParticles(ParticleTypes.FALLING_WATER, h.x, h.y + 0.05, h.z,
                    10, 0.18, 0.05, 0.18, 0);
            level.playSound(null, h.x, h.y, h.z, SoundEvents.VILLAGER_HURT,
                    SoundSource.NEUTRAL, 0.8f, 2.0f);
        });
        // At 50 ticks comes the cheer; ageUp runs only if the child is still a baby by then.
        later(level, 50, () -> {
            Entity e = level.getEntity(id);
            if (!(e instanceof Villager c) || !c.isAlive()) return;
            Vec3 h = c.getEyePosition();
            PopPayload.send(level, h.add(0, 0.8, 0),
                    "message.melrodex.shishimai.pop_cheer", 0xFFB0C8, 1.15f);
            level.sendParticles(ParticleTypes.HEART, h.x, h.y + 0.4, h.z,
                    5, 0.3, 0.2, 0.3, 0.02);
            level.playSound(null, h.x, h.y, h.z, SoundEvents.VILLAGER_YES,
                    SoundSource.NEUTRAL, 1.0f, 1.8f);
            if (c.isBaby()) c.ageUp(60, true);
        });
        // Non-baby villagers within 8 blocks of the child's bounding box gain 5 gossip; this runs
        // only for fresh bites.
        for (Villager parent : level.getEntitiesOfClass(Villager.class,
                child.getBoundingBox().inflate(8.0), v -> !v.isBaby())) {
            parent.getGossips().add(player.getUUID(), GossipType.MINOR_POSITIVE, 5);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, parent.getX(), parent.getEyeY() + 0.3,
                    parent.getZ(), 5, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /**
     * Feeds the lion a zombie villager, at most once a day, and starts its cure. Returns false
     * when the bite should land as an ordinary monster bite instead.
     */
    private static boolean exorcise(ServerPlayer player, ZombieVillager zombie) {
        // Already being cured: leave it alone.
        if (zombie.isConverting()) return true;
        ServerLevel level = player.level();
        ItemStack lion = player.getItemBySlot(EquipmentSlot.HEAD);
        // Day index from the overworld clock; for example clock 50000 gives day 2.
        long day = Math.floorDiv(level.getServer().overworld().getOverworldClockTime(), 24000L);
        // The meal is recorded both on the worn head item and in the player's data, and either
        // record blocks a second meal the same day.
        Long fed = lion.get(ModDataComponents.LION_FED.get());
        CompoundTag kept = PlayerData.of(player);
        // One meal a day, recorded on the lion head and on the player.
        if ((fed != null && fed == day)
                || (kept.contains(FED_DAY) && kept.getLongOr(FED_DAY, 0) == day)) {
            player.sendOverlayMessage(Component.translatable("message.melrodex.shishimai.full")
                    .withStyle(ChatFormatting.YELLOW));
            // Returning false makes bite fall through to biteMonster, so a full lion still bites.
            return false;
        }
        // startCuring returns true, so the method continues to record the meal.
        if (!startCuring(zombie, player.getUUID())) return false;
        // Recorded only after curing has started.
        lion.set(ModDataComponents.LION_FED.get(), day);
        kept.putLong(FED_DAY, day);

        Vec3 mouth = mouth(player);
        // The EAT payload carries the zombie's entity id for clients.
        Net.trackingAndSelf(player, new ShishimaiFxPayload(ShishimaiFxPayload.EAT,
                player.getId(), level.getGameTime(), zombie.getId()));
        level.playSound(null, mouth.x, mouth.y, mouth.z, ModSounds.SHISHIMAI_EXORCISE.get(),
                SoundSource.PLAYERS, 1.2f, 1.0f);
        PopPayload.send(level, zombie.getEyePosition().add(0, 0.9, 0),
                "message.melrodex.shishimai.pop_yakubarai", 0xFFE070, 1.35f);
        // Chewing, then swallowing with a sparkle.
        later(level, 14, () -> PopPayload.send(level,
                mouth(player).add(0, 0.5, 0),
                "message.melrodex.shishimai.pop_mogu", 0xFFFFFF, 1.0f));
        // The captured player is read when the action runs, so the pops appear at the mouth's
        // position at that moment.
        later(level, 34, () -> PopPayload.send(level,
                mouth(player).add(0, 0.6, 0),
                "message.melrodex.shishimai.pop_mogu", 0xFFFFFF, 1.0f));
        // The swallow comes at 60 ticks, after chews at 14 and 34.
        later(level, 60, () -> {
            Vec3 m = mouth(player);
            level.sendParticles(ModParticles.GOLD_SPARKLE.get(), m.x, m.y, m.z,
                    20, 0.3, 0.3, 0.3, 0.05);
            PopPayload.send(level, m.add(0, 0.6, 0),
                    "message.melrodex.shishimai.pop_gokkun", 0xFFE070, 1.1f);
        });
        player.sendSystemMessage(Component.translatable(
                "message.melrodex.shishimai.exorcised").withStyle(ChatFormatting.GOLD));
        ModAdvancements.grant(player, "yakubarai");
        return true;
    }

    /**
     * Clears four bad-luck and omen effects from the bitten player and grants Luck.
     */
    private static void biteFriend(ServerPlayer player, Player other) {
        ServerLevel level = player.level();
        other.removeEffect(MobEffects.UNLUCK);
        other.removeEffect(MobEffects.BAD_OMEN);
        other.removeEffect(MobEffects.RAID_OMEN);
        other.removeEffect(MobEffects.TRIAL_OMEN);
        // Luck at amplifier 0 for 6000 ticks, five minutes.
        other.addEffect(new MobEffectInstance(MobEffects.LUCK, 20 * 300, 0));
        Vec3 head = other.getEyePosition();
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), head.x, head.y + 0.3, head.z,
                14, 0.3, 0.3, 0.3, 0.04);
        PopPayload.send(level, head.add(0, 0.95, 0),
                "message.melrodex.shishimai.pop_yakuyoke", 0xFFE070, 1.1f);
        // Only a server player receives the overlay naming the biter.
        if (other instanceof ServerPlayer bitten) {
            bitten.sendOverlayMessage(Component.translatable(
                    "message.melrodex.shishimai.bitten", player.getDisplayName())
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * This 20-tick cooldown is separate from the clack's 3 ticks, so fast clacks still bite a
     * monster at most once a second.
     */
    private static void biteMonster(ServerPlayer player, LivingEntity target) {
        long now = player.level().getGameTime();
        CompoundTag marks = Platform.get().getPersistentData(player);
        if (marks.contains(LAST_BITE) && now - marks.getLongOr(LAST_BITE, 0) < BITE_COOLDOWN
                && now >= marks.getLongOr(LAST_BITE, 0)) return;
        marks.putLong(LAST_BITE, now);
        // Reading and then resetting the attack strength makes rapid bites weaker.
        float strength = player.getAttackStrengthScale(0.5f);
        player.resetAttackStrengthTicker();
        // Undead take twice the bite.
        float damage = (target.is(EntityTypeTags.UNDEAD) ? 6.0f : 3.0f) * (0.2f + 0.8f * strength * strength);
        // Damage is base times (0.2 + 0.8·s²): at full strength s = 1 a normal mob takes 3 and an
        // undead one 6; at s = 0.5 the factor is 0.4, giving 1.2 and 2.4.
        target.hurt(player.level().damageSources().playerAttack(player), damage);
        // Knockback scales with 0.6 times strength, so a weak bite barely pushes.
        target.knockback(0.6 * strength, player.getX() - target.getX(), player.getZ() - target.getZ(),
                player.damageSources().playerAttack(player), damage);
    }

    /**
     * Uses the same gates as clack, and the same call starts or stops a dance.
     */
    public static void toggleDance(ServerPlayer player) {
        if (!wears(player) || !player.getMainHandItem().isEmpty() || player.isSpectator()) return;
        long now = player.level().getGameTime();
        CompoundTag marks = Platform.get().getPersistentData(player);
        // At most one toggle per 20 ticks; a timestamp from the future does not block.
        if (marks.contains(LAST_TOGGLE) && now - marks.getLongOr(LAST_TOGGLE, 0) < 20
                && now >= marks.getLongOr(LAST_TOGGLE, 0)) return;
        marks.putLong(LAST_TOGGLE, now);
        if (DANCES.containsKey(player.getUUID())) {
            // A dance stopped by hand ends as unfinished: no payout and no bravo.
            stop(player.level().getServer(), player.getUUID(), false);
        } else {
            ServerLevel level = player.level();
            // The first beat comes LEAD_IN, 20 ticks, after the toggle.
            long start = level.getGameTime() + LEAD_IN;
            DANCES.put(player.getUUID(), new Dance(start, level.dimension()));
            // Sending the start tick lets the dancer and watching clients count beats from the
            // same moment.
            Net.trackingAndSelf(player, new ShishimaiFxPayload(ShishimaiFxPayload.DANCE,
                    player.getId(), start, 0));
            player.sendOverlayMessage(Component.translatable("message.melrodex.shishimai.dance")
                    .withStyle(ChatFormatting.GOLD));
            ModAdvancements.grant(player, "shishimai");
        }
    }

    /**
     * Must be called with the running server; the order is level-ups, then delayed actions, then
     * dances.
     */
    public static void tick(MinecraftServer server) {
        // Queued villager level-ups run once they are due and the villager is not trading.
        LEVELING_UP.entrySet().removeIf(entry -> {
            Villager villager = entry.getKey();
            // Dead villagers are dropped without a level-up.
            if (!villager.isAlive()) return true;
            // Due time is read from the villager's own level clock, which levelUpSoon also used.
            if (!villager.isTrading() && villager.level().getGameTime() >= entry.getValue()) {
                if (villager.level() instanceof ServerLevel sl) {
                    ((VillagerAccessor) villager).nyd$increaseMerchantCareer(sl);
                    // Regeneration for 200 ticks accompanies the level-up.
                    villager.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
                }
                // The entry is removed even when the level is not a ServerLevel and no level-up
                // ran.
                return true;
            }
            return false;
        });

        // Run delayed actions that are due.
        if (!LATER.isEmpty()) {
            // Same clock as later, the overworld game time.
            long now = server.overworld().getGameTime();
            // Due actions are collected first and run after the loop, so actions that queue more
            // work through later do not modify LATER while it is being iterated.
            List<Later> due = new ArrayList<>();
            for (Iterator<Later> it = LATER.iterator(); it.hasNext(); ) {
                Later l = it.next();
                if (now >= l.time) {
                    due.add(l);
                    it.remove();
                }
            }
            due.forEach(l -> l.action.run());
        }

        if (DANCES.isEmpty()) return;
        // Keys are copied because stop removes entries during the loop.
        for (UUID id : new ArrayList<>(DANCES.keySet())) {
            Dance dance = DANCES.get(id);
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            // Going offline, dying, taking off the head or changing dimension ends the dance as
            // unfinished.
            if (player == null || !player.isAlive() || !wears(player)
                    || player.level().dimension() != dance.dimension) {
                stop(server, id, false);
                continue;
            }
            ServerLevel level = player.level();
            // t is negative during the lead-in.
            long t = level.getGameTime() - dance.start;
            // After 960 ticks, 96 beats, the dance ends as finished and tips are paid.
            if (t >= DANCE_TICKS) {
                stop(server, id, true);
                continue;
            }
            // Runs at t = 0, 20, 40 and so on; nothing happens during the lead-in. Each pass takes
            // 1.2 excitement, so an idle crowd cools from 50 to 0 in about 42 seconds.
            if (t >= 0 && t % 20 == 0) {
                // Once a second excitement decays and the crowd is gathered again.
                dance.excitement = Math.max(0, dance.excitement - 1.2f);
                gather(player, dance);
            }
            // Send excitement changes to the dancer, at most every 5 ticks.
            int e = Math.round(dance.excitement);
            // Sent only on game ticks divisible by 5 and only when the rounded value changed; 12.4
            // and 12.3 both round to 12 and send nothing.
            if (e != dance.sent && level.getGameTime() % 5 == 0) {
                dance.sent = e;
                Net.toPlayer(player, new ShishimaiFxPayload(ShishimaiFxPayload.EXCITEMENT,
                        player.getId(), 0, e));
            }
        }
    }

    /**
     * Searches 20 blocks horizontally and 6 vertically around the dancer, skipping sleeping,
     * trading, AI-less and riding villagers.
     */
    private static void gather(ServerPlayer player, Dance dance) {
        ServerLevel level = player.level();
        Vec3 at = player.position();
        int year = yearKey(level);
        int jumpers = 0;
        for (Villager v : level.getEntitiesOfClass(Villager.class,
                new AABB(at, at).inflate(CROWD_RANGE, 6, CROWD_RANGE),
                v -> v.isAlive() && !v.isSleeping() && !v.isTrading() && !v.isNoAi() && !v.isPassenger())) {
            // Horizontal offset from the dancer.
            Vec3 from = v.position().subtract(at).multiply(1, 0, 1);
            // Distance is horizontal only, so height differences in the box do not affect the
            // ring.
            double d = from.length();
            // A villager standing on the dancer gets the +x direction, avoiding a division by
            // zero.
            Vec3 dir = d < 1.0E-3 ? new Vec3(1, 0, 0) : from.scale(1 / d);

            // True when the villager carries the current year key's stamp.
            boolean metTheLion = Platform.get().getPersistentData(v).contains(LION_YEAR)
                    && Platform.get().getPersistentData(v).getIntOr(LION_YEAR, 0) == year;
            // Children not yet bitten this year keep their distance.
            if (v.isBaby() && !metTheLion) {
                // Unbitten children within 4.5 blocks flee to 8.5 blocks out, and those past 9
                // come back to 7; between 4.5 and 9 they only watch.
                if (d < 4.5) {
                    walk(v, at.add(dir.scale(8.5)), 0.75f);
                    // About one in four fleeing children shows a scared pop.
                    if (level.getRandom().nextInt(4) == 0) {
                        PopPayload.send(level, v.getEyePosition().add(0, 0.7, 0),
                                "message.melrodex.shishimai.pop_scared",
                                0x9CC8FF, 0.85f);
                    }
                } else if (d > 9.0) {
                    walk(v, at.add(dir.scale(7.0)), 0.6f);
                }
                look(v, player);
                continue;
            }
            // Adults and bitten children farther than 5 blocks walk to a point RING, 3.8 blocks,
            // from the dancer along their own bearing.
            if (d > 5.0) {
                walk(v, at.add(dir.scale(RING)), 0.62f);
            } else {
                // Already in the ring: stand still and stay impressed.
                v.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                v.getNavigation().stop();
                // Adults inside 5 blocks with line of sight become watchers on their second
                // counted pass; the passes need not be consecutive because inRing is never
                // reduced.
                if (!v.isBaby() && v.hasLineOfSight(player)
                        && dance.inRing.merge(v.getUUID(), 1, Integer::sum) >= 2) {
                    dance.watchers.add(v.getUUID());
                }
            }
            look(v, player);

            // Excited watchers jump, at most three per pass.
            if (dance.excitement > 45 && d <= 5.3 && jumpers < 3
                    && level.getRandom().nextFloat() < dance.excitement / 220f) {
                // Each try succeeds with chance excitement/220: 66 gives 0.3 and 100 about 0.45,
                // and only above 45 excitement within 5.3 blocks.
                jumpers++;
                v.getJumpControl().jump();
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, v.getX(), v.getEyeY() + 0.4,
                        v.getZ(), 3, 0.25, 0.2, 0.25, 0.02);
            }
        }
    }

    /**
     * Replaces any current walk target; speed is the walk modifier and 1 the close-enough
     * distance.
     */
    private static void walk(Villager v, Vec3 target, float speed) {
        v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, speed, 1));
    }

    /**
     * Sets both the brain memory and the look control so the villager faces the target now and
     * keeps facing it.
     */
    private static void look(Villager v, Entity target) {
        v.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
        v.getLookControl().setLookAt(target);
    }

    /**
     * Removing first makes repeated stops no-ops; a dancer who has gone offline loses the dance
     * without payout.
     */
    private static void stop(MinecraftServer server, UUID id, boolean finished) {
        Dance dance = DANCES.remove(id);
        if (dance == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player == null) return;
        Net.trackingAndSelf(player, new ShishimaiFxPayload(ShishimaiFxPayload.STOP,
                player.getId(), 0, finished ? 1 : 0));
        // An unfinished dance ends after the STOP payload with only a message.
        if (!finished) {
            player.sendOverlayMessage(Component.translatable("message.melrodex.shishimai.stopped"));
            return;
        }

        ServerLevel level = player.level();
        PopPayload.send(level, player.getEyePosition().add(0, 1.0, 0),
                "message.melrodex.shishimai.pop_bravo", 0xFFE070, 1.6f);
        // Day index as in exorcise.
        long day = Math.floorDiv(level.getServer().overworld().getOverworldClockTime(), 24000L);
        // The per-dance cap is 3 plus one tip per 25 excitement, truncated: 60 gives 5, 100 gives
        // 7.
        int cap = 3 + (int) (dance.excitement / 25f);
        CompoundTag kept = PlayerData.of(player);
        // Today's count is the stored count if it belongs to this day, plus coins still pending
        // for this player.
        int today = (kept.getLongOr(TIPS_DAY, 0) == day ? kept.getIntOr(TIPS_COUNT, 0) : 0)
                + PENDING.getOrDefault(player.getUUID(), 0);
        int tips = 0;
        int i = 0;
        UUID dancer = player.getUUID();
        // Watchers come from a HashSet, so the order in which they tip is unspecified.
        for (UUID w : dance.watchers) {
            if (!(level.getEntity(w) instanceof Villager v) || !v.isAlive() || v.isBaby()
                    || v.distanceTo(player) > CROWD_RANGE / 2) {
                continue;
            }
            // Every watcher cheers; some of them tip.
            CompoundTag data = Platform.get().getPersistentData(v);
            v.getJumpControl().jump();
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, v.getX(), v.getEyeY() + 0.4,
                    v.getZ(), 6, 0.3, 0.3, 0.3, 0.02);
            // A watcher skipped here still cheered above; skips cover the dance cap, the daily
            // cap, a tip already paid today, and a toss already under way.
            if (tips >= cap || today + tips >= TIPS_PER_DAY
                    || (data.contains(TIP_DAY) && data.getLongOr(TIP_DAY, 0) == day)
                    || TOSSING.contains(w)) continue;
            // Chance is excitement/100, plus 0.25 for a villager bitten during this dance; for
            // example 40 excitement and a bite give 0.65.
            float chance = dance.excitement / 100f + (dance.bitten.contains(w) ? 0.25f : 0);
            // A dance that never reached the watchers is a polite audience, not a tipping one.
            if (dance.excitement < 15 || level.getRandom().nextFloat() >= chance) continue;
            // Tip counting and promise happen now, so later watchers already see the reduced
            // allowance.
            tips++;
            promise(dancer, w);
            // Staggered, so the coins arrive one after another.
            int delay = 6 + i++ * 7;
            later(level, delay, () -> toss(level, w, dancer, day));
        }
        // The tip count is passed to the translated message.
        player.sendSystemMessage(Component.translatable(tips > 0
                        ? "message.melrodex.shishimai.applause"
                        : "message.melrodex.shishimai.polite", tips)
                .withStyle(tips > 0 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        if (tips > 0) ModAdvancements.grant(player, "ohineri");
    }

    /**
     * Applause outside a dance: adult villagers nearby who can see the performer cheer, and
     * some of them tip, within the same daily cap as the dance. Returns the number of tips
     * promised.
     */
    public static int applause(ServerPlayer performer, double radius, float chance) {
        // Searches radius horizontally and 4 vertically. Unlike a dance there is no per-call cap,
        // only the daily one.
        ServerLevel level = performer.level();
        long day = Math.floorDiv(level.getServer().overworld().getOverworldClockTime(), 24000L);
        CompoundTag kept = PlayerData.of(performer);
        int today = (kept.getLongOr(TIPS_DAY, 0) == day ? kept.getIntOr(TIPS_COUNT, 0) : 0)
                + PENDING.getOrDefault(performer.getUUID(), 0);
        int tips = 0;
        UUID who = performer.getUUID();
        for (Villager v : level.getEntitiesOfClass(Villager.class,
                performer.getBoundingBox().inflate(radius, 4, radius),
                v -> v.isAlive() && !v.isBaby() && !v.isSleeping()
                        && !v.isNoAi() && v.hasLineOfSight(performer))) {
            v.getJumpControl().jump();
            look(v, performer);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, v.getX(), v.getEyeY() + 0.4,
                    v.getZ(), 5, 0.3, 0.3, 0.3, 0.02);
            CompoundTag data = Platform.get().getPersistentData(v);
            // Checks match stop's, but the chance comes from the caller and there is no excitement
            // floor.
            if (today + tips >= TIPS_PER_DAY
                    || (data.contains(TIP_DAY) && data.getLongOr(TIP_DAY, 0) == day)
                    || TOSSING.contains(v.getUUID())
                    || level.getRandom().nextFloat() >= chance) continue;
            UUID from = v.getUUID();
            promise(who, from);
            // Delay uses tips before it is incremented, giving 8, 15, 22 ticks.
            later(level, 8 + tips * 7, () -> toss(level, from, who, day));
            tips++;
        }
        if (tips > 0) ModAdvancements.grant(performer, "ohineri");
        return tips;
    }

    /** Bookkeeping runs at promise time so no crowd can promise a villager twice. */
    private static void promise(UUID performer, UUID villager) {
        // PENDING counts this performer's coins in flight, and TOSSING marks the villager busy
        // until toss runs.
        PENDING.merge(performer, 1, Integer::sum);
        TOSSING.add(villager);
    }

    private static void toss(ServerLevel level, UUID villager, UUID dancer, long day) {
        // Bookkeeping is released before any check, so a toss that fails still frees the villager
        // and the pending slot; an entry reaching zero is removed.
        PENDING.computeIfPresent(dancer, (k, n) -> n > 1 ? n - 1 : null);
        TOSSING.remove(villager);
        ServerPlayer to = level.getServer().getPlayerList().getPlayer(dancer);
        // No coin is thrown if the villager is gone or dead, or if the player is offline, dead or
        // in another level.
        if (!(level.getEntity(villager) instanceof Villager from) || !from.isAlive()
                || to == null || !to.isAlive() || to.level() != level) return;
        CompoundTag data = Platform.get().getPersistentData(from);
        // A villager stamped today, for example by an earlier toss, pays nothing again.
        if (data.contains(TIP_DAY) && data.getLongOr(TIP_DAY, 0) == day) return;
        CompoundTag kept = PlayerData.of(to);
        // Moving to a new day restarts the landed count at 0.
        if (kept.getLongOr(TIPS_DAY, 0) != day) {
            kept.putLong(TIPS_DAY, day);
            kept.putInt(TIPS_COUNT, 0);
        }
        // The daily cap is checked again here, against landed coins only.
        if (kept.getIntOr(TIPS_COUNT, 0) >= TIPS_PER_DAY) return;
        // Only stamp the villager once they are actually paying out.
        data.putLong(TIP_DAY, day);
        kept.putInt(TIPS_COUNT, kept.getIntOr(TIPS_COUNT, 0) + 1);

        // Throw the coin in an arc aimed to reach the dancer in about 16 ticks, slightly overshooting.
        Vec3 start = from.getEyePosition().add(0, 0.1, 0);
        Vec3 target = to.position().add(0, 0.6, 0);
        Vec3 d = target.subtract(start);
        int ticks = 16;
        // Solves dy = vy·t − 0.02·t² for a downward pull of 0.04 per tick squared, ignoring drag;
        // with dy = −1 and t = 16 this gives vy = (−1 + 5.12)/16 ≈ 0.2575.
        double vy = (d.y + 0.02 * ticks * ticks) / ticks;
        ItemEntity item = new ItemEntity(level, start.x, start.y, start.z,
                new ItemStack(ModItems.OHINERI.get()),
                d.x / ticks * 1.08, vy, d.z / ticks * 1.08);
        // A short pickup delay of 8 ticks.
        item.setPickUpDelay(8);
        level.addFreshEntity(item);
        from.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
        level.playSound(null, start.x, start.y, start.z, ModSounds.OHINERI_TOSS.get(),
                SoundSource.NEUTRAL, 0.9f, 0.9f + level.getRandom().nextFloat() * 0.3f);
        PopPayload.send(level, start.add(0, 0.6, 0),
                "message.melrodex.shishimai.pop_toss", 0xFFFFFF, 0.8f);
    }

    /**
     * A viewer who starts tracking a dancer gets the DANCE payload with the original start, so its
     * beat count lines up with the others. The Object cast lets the pattern match also handle a
     * missing dance.
     */
    public static void onStartTracking(Entity target, ServerPlayer viewer) {
        if (target instanceof ServerPlayer dancer && (Object) DANCES.get(dancer.getUUID()) instanceof Dance dance) {
            Net.toPlayer(viewer, new ShishimaiFxPayload(ShishimaiFxPayload.DANCE, dancer.getId(),
                    dance.start, 0));
        }
    }

    /**
     * Drops the dance without a STOP payload or any payout.
     */
    public static void forget(UUID player) {
        DANCES.remove(player);
    }

    /**
     * Resets dances, delayed actions and tip bookkeeping.
     */
    public static void clear() {
        DANCES.clear();
        LATER.clear();
        PENDING.clear();
        TOSSING.clear();
    }

    /**
     * Stores an absolute overworld time, now plus ticks.
     */
    private static void later(ServerLevel level, int ticks, Runnable action) {
        LATER.add(new Later(level.getServer().overworld().getGameTime() + ticks, action));
    }

    /**
     * The counted new year when new-year mode is on and one has passed; otherwise a negative
     * key that changes every 8 in-game days.
     */
    static int yearKey(ServerLevel level) {
        // yearCount comes from NewYearData for this level.
        int year = NewYearData.get(level).yearCount;
        // The counted year is used only when it is positive and the new-year mode is not OFF.
        if (year > 0 && Config.NEW_YEAR_MODE.get() != Config.NewYearMode.OFF) return year;
        // The fallback is always negative, so it never equals a positive counted year. 192000
        // ticks is 8 days of 24000: clock 400000 gives floorDiv 2, so key −3.
        return -(int) Math.floorDiv(level.getServer().overworld().getOverworldClockTime(), 192000L) - 1;
    }

    /** Carries the lion's stamps over when an entity converts into another. */
    public static void onConverted(LivingEntity from, LivingEntity to) {
        // Both stamps are copied, so a bitten or tipped villager keeps its state through a
        // conversion in either direction.
        CompoundTag a = Platform.get().getPersistentData(from);
        CompoundTag b = Platform.get().getPersistentData(to);
        for (String key : new String[] {LION_YEAR, TIP_DAY}) {
            // copy keeps the two entities' tags independent.
            if (a.contains(key)) b.put(key, a.get(key).copy());
        }
    }

    /** Villagers with a level-up queued, by the tick it is due. */
    private static final Map<Villager, Long> LEVELING_UP = new WeakHashMap<>();

    /** Queues the career level-up for a couple of seconds later. */
    private static void levelUpSoon(Villager villager) {
        // Due 40 ticks later on the villager's own level clock; queuing the same villager again
        // replaces the due time.
        LEVELING_UP.put(villager, villager.level().getGameTime() + 40);
    }

    /** Starts curing the zombie villager, credited to the given player. */
    private static boolean startCuring(ZombieVillager zombie, UUID by) {
        ((ZombieVillagerInvoker) zombie).nyd$startConverting(by, 200);
        // The result is always true here, so exorcise goes on to record the meal.
        return true;
    }
}
