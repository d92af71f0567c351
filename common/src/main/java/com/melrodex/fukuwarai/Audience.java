/*
 * Schedules and plays villager reactions around a fukuwarai table. gather() places the crowd,
 * while react(), cheat() and laugh() only queue timed cues in one static list shared by every
 * level. tick() must run each server tick to fire those cues as effect packets once their level's
 * game time arrives, and clear() empties the queue. laugh() returns a Result that reward() then
 * uses to grant advancements and at most one Luck effect per day.
 */
package com.melrodex.fukuwarai;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.network.FukuwaraiFxPayload;
import com.melrodex.network.Net;
import com.melrodex.util.PlayerData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The room watching a fukuwarai game: villagers drift over to stand round the table, ooh and
 * giggle as the parts go down, call out a peek, and laugh at the reveal. Laughter brings luck
 * (笑う門には福来たる).
 */
public final class Audience {

    /** Sub-keys of {@code message.melrodex.fukuwarai.<line>}; the index travels in the payload. */
    public static final String[] LINES = {"ooh", "kusukusu", "ahaha", "gahaha", "zurui", "omigoto"};
    /**
     * Indices into LINES; a cue's line travels as this number, so these must follow the order of
     * LINES.
     */
    private static final int OOH = 0;
    private static final int KUSUKUSU = 1;
    private static final int AHAHA = 2;
    private static final int GAHAHA = 3;
    private static final int ZURUI = 4;
    private static final int OMIGOTO = 5;

    /** Who is near enough to watch, and who is called over. */
    private static final double WATCH = 8.0;
    private static final double CALL = 12.0;
    /**
     * Per-player key holding the overworld day of the last Luck reward.
     */
    private static final String DAY_KEY = "melrodex_fukuwarai_day";

    /** A reaction due later: a line over an entity, with motes to the player when set. */
    private record Cue(ServerLevel level, long time, int entity, int line, int strength, int motesTo, int motes) {
    }

    /**
     * Pending cues from every level. Each cue carries its own level so tick() can test it against
     * that level's clock, and entries leave only when due or on clear().
     */
    private static final List<Cue> CUES = new ArrayList<>();

    /** The outcome of the reveal; {@code laughers} is kept on the face. */
    public record Result(int laughers, int strength) {
    }

    private Audience() {
    }

    /** Calls nearby villagers to stand round the table, away from the player's side, facing it. */
    public static void gather(ServerLevel level, BlockPos table, Direction facing) {
        Vec3 centre = Vec3.atBottomCenterOf(table);
        List<Villager> crowd = villagers(level, table, CALL);
        Direction[] sides = {facing.getOpposite(), facing.getClockWise(), facing.getCounterClockWise()};
        for (int i = 0; i < crowd.size(); i++) {
            Villager v = crowd.get(i);
            Direction side = sides[i % sides.length];
            // Further villagers stand a little further out and off to the side.
            int row = i / sides.length;
            // Example with three sides: villager 3 is on the far side again in row 1, with out =
            // 2.7 and along = -0.7. Villager 6 gets out = 3.5 and along = +1.4, so the rows
            // alternate sides.
            double out = 1.9 + row * 0.8;
            double along = (row % 2 == 0 ? 1 : -1) * (row * 0.7);
            Direction across = side.getClockWise();
            Vec3 spot = centre.add(side.getStepX() * out + across.getStepX() * along, 0,
                    side.getStepZ() * out + across.getStepZ() * along);
            // Only villagers more than about 0.9 blocks (squared 0.8) from their spot are sent
            // walking, and NoAI villagers are never walked. All of them still get the look target.
            if (!v.isNoAi() && v.position().distanceToSqr(spot) > 0.8) {
                v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(spot, 0.55F, 0));
            }
            v.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(table));
            v.getLookControl().setLookAt(centre.x, centre.y + 0.4, centre.z);
        }
    }

    /** A part went down: the room oohs at a good one and giggles at a bad one. */
    public static void react(ServerLevel level, BlockPos table, float beauty) {
        List<Entity> room = watchers(level, table, null);
        if (room.isEmpty()) return;
        RandomSource random = level.getRandom();
        long now = level.getGameTime();
        // Example: beauty 0.8 gives OOH at strength 0, 0.5 gives KUSUKUSU at 1, and 0.1 gives
        // AHAHA at 2.
        int line = beauty >= 0.7f ? OOH : beauty >= 0.3f ? KUSUKUSU : AHAHA;
        int strength = beauty >= 0.7f ? 0 : beauty >= 0.3f ? 1 : 2;
        // One or two cues, never more than there are watchers. Picks are made with replacement, so
        // the same watcher may react twice.
        int count = Math.min(room.size(), 1 + random.nextInt(2));
        for (int i = 0; i < count; i++) {
            Entity e = room.get(random.nextInt(room.size()));
            // Each later cue lands 6 ticks after the one before, plus 0..3 ticks of jitter. A
            // motesTo of -1 means no luck motes.
            CUES.add(new Cue(level, now + 4 + i * 6 + random.nextInt(4), e.getId(), line, strength, -1, 0));
        }
    }

    /** The player peeked: someone calls it out. */
    public static void cheat(ServerLevel level, BlockPos table) {
        List<Entity> room = watchers(level, table, null);
        if (room.isEmpty()) return;
        Entity e = room.get(level.getRandom().nextInt(room.size()));
        // Called out after 3 ticks at strength 1, which is below the jump threshold in tick().
        CUES.add(new Cue(level, level.getGameTime() + 3, e.getId(), ZURUI, 1, -1, 0));
        if (e instanceof Villager v) {
            level.playSound(null, v.getX(), v.getY(), v.getZ(), SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 0.8F, 1.1F);
        }
    }

    /**
     * The reveal: everyone watching laughs (or, at a beauty, applauds), staggered, and sends luck
     * to the credited player. The performer themselves is not counted.
     */
    public static Result laugh(ServerLevel level, BlockPos table, Fukuwarai.Score score, @Nullable UUID performer,
            @Nullable ServerPlayer creditedPlayer) {
        List<Entity> room = watchers(level, table, performer);
        boolean beauty = score.verdict() == Fukuwarai.Verdict.BIJIN;
        int laugh = score.verdict().laugh;
        // Example: IGYOU (laugh 3) gives GAHAHA at strength 3 with 4 motes. JOUDEKI (laugh 0)
        // gives OOH, yet still at strength 1 with 1 mote.
        int line = beauty ? OMIGOTO : switch (laugh) {
            case 0 -> OOH;
            case 1 -> KUSUKUSU;
            case 2 -> AHAHA;
            default -> GAHAHA;
        };
        // Strength 0 is applause; otherwise how hard they laugh.
        int strength = beauty ? 0 : Math.max(1, laugh);
        RandomSource random = level.getRandom();
        long now = level.getGameTime();
        // -1 when nobody is credited, which tick() reads as no motes.
        int to = creditedPlayer != null ? creditedPlayer.getId() : -1;
        int motes = beauty ? 3 : laugh == 0 ? 1 : 1 + laugh;
        for (int i = 0; i < room.size(); i++) {
            Entity e = room.get(i);
            // Cues follow list order, 3 ticks apart plus 0..2 ticks of jitter, so the laughter
            // ripples round the room.
            CUES.add(new Cue(level, now + 2 + i * 3 + random.nextInt(3), e.getId(), line, strength, to, motes));
            if (e instanceof Villager v) {
                level.playSound(null, v.getX(), v.getY(), v.getZ(),
                        beauty ? SoundEvents.VILLAGER_CELEBRATE : SoundEvents.VILLAGER_YES,
                        SoundSource.NEUTRAL, 0.9F, 1.0F + random.nextFloat() * 0.3F);
            }
        }
        // laughers counts every watcher, players included, but never the performer.
        return new Result(room.size(), strength);
    }

    /** Luck for the player whose face was laughed at, once a day; and the advancements. */
    public static void reward(ServerPlayer player, Fukuwarai.Score score, Result result, boolean peeked) {
        ModAdvancements.grant(player, ModAdvancements.FUKUWARAI);
        // A BIJIN verdict earns OTAFUKU_BIJIN, and later Luck II, only when peeked is false.
        boolean beauty = score.verdict() == Fukuwarai.Verdict.BIJIN && !peeked;
        if (beauty) {
            ModAdvancements.grant(player, ModAdvancements.OTAFUKU_BIJIN);
        }
        // With nobody watching, only FUKUWARAI and possibly OTAFUKU_BIJIN are granted.
        if (result.laughers() <= 0) return;
        ModAdvancements.grant(player, ModAdvancements.WARAU_KADO);
        // Day number from the overworld clock at 24000 ticks a day. floorDiv keeps the steps even
        // below zero.
        long day = Math.floorDiv(player.level().getServer().overworld().getOverworldClockTime(), 24000L);
        CompoundTag data = PlayerData.of(player);
        // A stored day equal to today means Luck was already given, so only the first laughed-at
        // face per day brings Luck; the advancements above are still granted.
        if (data.contains(DAY_KEY) && data.getLongOr(DAY_KEY, 0L) == day) return;
        data.putLong(DAY_KEY, day);
        // A minute of luck for each who laughed, up to ten; a true beauty brings Luck II.
        int duration = 1200 * Math.min(10, result.laughers());
        player.addEffect(new MobEffectInstance(MobEffects.LUCK, duration, beauty ? 1 : 0, false, true, true));
        ServerLevel level = player.level();
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getEyeY() + 0.3, player.getZ(),
                8, 0.4, 0.3, 0.4, 0.02);
    }

    /** Runs the reactions that have come due. */
    public static void tick(MinecraftServer server) {
        if (CUES.isEmpty()) return;
        // Due cues are moved out first and run afterwards, so each cue fires only once.
        List<Cue> due = new ArrayList<>();
        for (Iterator<Cue> it = CUES.iterator(); it.hasNext(); ) {
            Cue c = it.next();
            if (c.level.getGameTime() >= c.time) {
                due.add(c);
                it.remove();
            }
        }
        for (Cue c : due) {
            Entity e = c.level.getEntity(c.entity);
            // A watcher that has left or died by now is skipped, and its cue is already gone.
            if (e == null || !e.isAlive()) continue;
            Vec3 at = e.position();
            // Sent to players within 32 blocks of the reacting entity.
            Net.near(c.level, at, 32.0, new FukuwaraiFxPayload(FukuwaraiFxPayload.LAUGH, c.entity, c.line, c.strength));
            // Motes come only from laugh() cues with a credited player. That player's entity id
            // and the mote count ride in the payload's line and strength slots.
            if (c.motesTo >= 0 && c.motes > 0) {
                Net.near(c.level, at, 32.0, new FukuwaraiFxPayload(FukuwaraiFxPayload.FUKU, c.entity, c.motesTo, c.motes));
            }
            // Only strength 2 or more makes a villager hop: the AHAHA giggle from react() and the
            // harder laughs from laugh().
            if (e instanceof Villager v && c.strength >= 2) {
                v.getJumpControl().jump();
            }
        }
    }

    public static void clear() {
        CUES.clear();
    }

    private static List<Villager> villagers(ServerLevel level, BlockPos table, double range) {
        // The box grows by range sideways but only 4 blocks up and down. Sleeping villagers are
        // left out.
        return level.getEntitiesOfClass(Villager.class, new AABB(table).inflate(range, 4, range),
                v -> v.isAlive() && !v.isSleeping());
    }

    /** Villagers and other players near the table, minus the one playing. */
    private static List<Entity> watchers(ServerLevel level, BlockPos table, @Nullable UUID performer) {
        List<Entity> room = new ArrayList<>(villagers(level, table, WATCH));
        for (Player p : level.getEntitiesOfClass(Player.class, new AABB(table).inflate(WATCH, 4, WATCH),
                p -> p.isAlive() && !p.isSpectator())) {
            // A null performer leaves every nearby non-spectator player in the room.
            if (performer != null && performer.equals(p.getUUID())) continue;
            room.add(p);
        }
        return room;
    }
}
