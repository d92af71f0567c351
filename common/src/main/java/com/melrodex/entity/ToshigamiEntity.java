package com.melrodex.entity;

import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.NbtCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The New Year's visitor: a spirit that flies in from the sky, passes through the gate, loops once,
 * hovers while taking servings from the offered jubako, then settles onto its target and grants the
 * home's arrival before discarding itself. In departure mode it instead spirals up and away.
 *
 * The path is a pure function of time, so server and client agree on it.
 */
public class ToshigamiEntity extends Entity {
    /** Total arrival flight length, in ticks. */
    public static final int FLIGHT = 240;

    /**
     * With FLIGHT = 240 these fall at ticks 120, 153.6 and 206.4.
     */
    public static final float GATE_T = 0.50f;   // passes through the gate
    public static final float LOOP_T = 0.64f;   // completes the loop
    public static final float HOVER_T = 0.86f;  // hover ends, settling begins

    private static final EntityDataAccessor<BlockPos> DATA_TARGET =
            SynchedEntityData.defineId(ToshigamiEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<BlockPos> DATA_GATE =
            SynchedEntityData.defineId(ToshigamiEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Long> DATA_START =
            SynchedEntityData.defineId(ToshigamiEntity.class, EntityDataSerializers.LONG);
    /** 0 = arrival spirit; N ≥ 1 = a departing spirit in formation slot N−1 (DATA_TARGET = the departure point). */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.defineId(ToshigamiEntity.class, EntityDataSerializers.INT);

    /** Departure flight length, in ticks. */
    public static final int DEPART_FLIGHT = 300;
    /** Whether the opening sound has played yet. */
    private boolean announced;
    /** Whether the gate flash has been done. */
    private boolean passedGate;
    /** Shared-offering jubako positions and cursor, fixed on first use. */
    private List<BlockPos> offerings;
    private int offeringBox;
    private int offeringSlot;

    public ToshigamiEntity(EntityType<? extends ToshigamiEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true; // flies straight through floors, walls and roofs on its sky road
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Placeholder values until setup or setupDeparture runs; the path is meaningless before
        // then.
        builder.define(DATA_TARGET, BlockPos.ZERO);
        builder.define(DATA_GATE, BlockPos.ZERO);
        builder.define(DATA_START, 0L);
        builder.define(DATA_MODE, 0);
    }

    /** Arrival setup: target, gate and start tick; snaps the entity to the path's start. */
    public void setup(BlockPos target, BlockPos gate, long startTime) {
        this.entityData.set(DATA_TARGET, target);
        this.entityData.set(DATA_GATE, gate); // gate passage over the entryway
        this.entityData.set(DATA_START, startTime);
        // pathAt reads the synced target, gate and start, so they must be set before snapping.
        Vec3 start = pathAt(0f);
        this.snapTo(start.x, start.y, start.z, 0f, 0f);
    }

    /** Departure setup: climbs from above {@code pyre} in formation slot {@code index}. */
    public void setupDeparture(BlockPos pyre, long startTime, int index) {
        this.entityData.set(DATA_TARGET, pyre);
        this.entityData.set(DATA_GATE, pyre);
        this.entityData.set(DATA_START, startTime);
        // The mode must be set before pathAt, or the arrival path would be used for the snap.
        this.entityData.set(DATA_MODE, 1 + index);
        Vec3 start = pathAt(0f);
        this.snapTo(start.x, start.y, start.z, 0f, 0f);
    }

    /**
     * The departure slot is stored as mode − 1, so any positive mode means departing.
     */
    public boolean isDeparting() {
        return this.entityData.get(DATA_MODE) > 0;
    }

    /** This flight's full length in ticks — departures are slower than arrivals. */
    public int flightTicks() {
        return isDeparting() ? DEPART_FLIGHT : FLIGHT;
    }

    public BlockPos target() {
        return this.entityData.get(DATA_TARGET);
    }

    /** Ticks since the flight's start tick, with partial-tick precision (may be negative before it). */
    public float flightAge(float partialTick) {
        return (this.level().getGameTime() - this.entityData.get(DATA_START)) + partialTick;
    }

    // ---------------- the flight path (a pure function of time — server and client agree) ----------------

    /** Landing point, just under a block above the target. */
    private Vec3 targetPoint() {
        return Vec3.atBottomCenterOf(this.target()).add(0, 0.95, 0);
    }

    /** Passage point above the gate position. */
    private Vec3 gatePoint() {
        return Vec3.atBottomCenterOf(this.entityData.get(DATA_GATE)).add(0, 2.55, 0);
    }

    /** Hover point above the landing point. */
    private Vec3 hoverPoint() {
        return this.targetPoint().add(0, 2.4, 0);
    }

    /** Horizontal direction from the gate toward the target (falls back to −X when they coincide). */
    private Vec3 inward() {
        Vec3 d = this.targetPoint().subtract(this.gatePoint()).multiply(1, 0, 1);
        // Gate and target within 0.01 blocks horizontally have no usable direction, so a fixed one
        // is used.
        return d.lengthSqr() < 1.0e-4 ? new Vec3(-1, 0, 0) : d.normalize();
    }

    /**
     * Position at flight fraction {@code t ∈ [0,1]}: approach → gate → loop → hover → settle onto
     * the target, with the stages split at t = 0.50, 0.64 and 0.86.
     */
    public Vec3 pathAt(float t) {
        if (this.isDeparting()) return this.departPath(t);
        Vec3 gate = this.gatePoint();

        // Approach from the high sky, ending at the gate (t < GATE_T).
        if (t < GATE_T) {
            float u = ease(t / GATE_T);
            Vec3 start = this.targetPoint().add(44, 36, 6);
            // The curve ends exactly at the gate when u = 1, where the loop begins.
            return bezier(start, start.add(-18, 4, -2), gate.add(9, 8, 0), gate, u);
        }

        // One loop just past the gate.
        if (t < LOOP_T) {
            float u = ease((t - GATE_T) / (LOOP_T - GATE_T));
            double r = 1.1;
            Vec3 in = this.inward();      // from the gate toward the target (local +x of the loop)
            Vec3 centre = gate.add(in.scale(r));
            double a = u * Math.PI * 2;
            // At a = 0 and a = 2π the point is centre − in·r, which is exactly the gate, so the
            // loop joins the approach and the climb without a jump.
            double cos = -Math.cos(a);    // starts and ends at the gate
            double sin = -Math.sin(a);
            // The horizontal direction perpendicular to in, so the loop turns to one side of the
            // inward line.
            Vec3 side = new Vec3(-in.z, 0, in.x);
            // The vertical term ends at +0.15 when u = 1, matching loopEnd below.
            return centre.add(in.scale(cos * r)).add(side.scale(sin * r))
                    .add(0, Math.sin(a) * 0.35 + u * 0.15, 0);
        }

        // Climb out of the loop to the hover point and hold there with a gentle bob.
        Vec3 loopEnd = gate.add(0, 0.15, 0);
        Vec3 hover = this.hoverPoint();
        if (t < HOVER_T) {
            float u = (t - LOOP_T) / (HOVER_T - LOOP_T);
            // The glide reaches the hover point at u = 0.55 and then holds there for the rest of
            // the stage.
            float glide = ease(Math.min(1f, u / 0.55f));
            Vec3 p = bezier(loopEnd, loopEnd.add(0, 1.6, 0), hover.add(0, 1.2, 0), hover, glide);
            // sin(3π) is 0, so the bob is zero at both ends and the settle starts exactly at the
            // hover point.
            return p.add(0, Math.sin(u * Math.PI * 3) * 0.08, 0); // gentle hovering bob
        }

        // Settle down onto the target.
        float u = (t - HOVER_T) / (1f - HOVER_T);
        // Not clamped here; tick already clamps t to [0, 1], so u stays in [0, 1].
        float e = u * u * (3 - 2 * u);
        return hover.lerp(this.targetPoint(), e);
    }

    /**
     * The departing flight: a widening spiral climb above the departure point.
     */
    private Vec3 departPath(float t) {
        int index = this.entityData.get(DATA_MODE) - 1;
        Vec3 base = Vec3.atBottomCenterOf(this.target()).add(0, 3.2, 0);
        // Slot offsets of 2.1 radians, about 120°, spread neighbouring spirits around the pyre.
        double turn = index * 2.1;                                       // each spirit its own compass point
        double a = turn + t * Math.PI * 2 * 2.4;                         // two and a bit spirals up
        double r = 0.35 + 3.2 * t;                                       // widening into the sky
        // At t = 1 the spirit is 11.2 + 46 = 57.2 blocks above the base and 3.55 blocks out.
        double y = 1.4 * t * 8.0 + 46.0 * Math.pow(t, 1.8);              // slow lift, then away fast
        return base.add(Math.cos(a) * r, y, Math.sin(a) * r);
    }

    private static float ease(float t) { // smoothstep
        // Clamping here lets callers pass fractions outside [0, 1].
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3 - 2 * t);
    }

    private static Vec3 bezier(Vec3 a, Vec3 b, Vec3 c, Vec3 d, float t) {
        float s = 1 - t;
        return a.scale(s * s * s).add(b.scale(3 * s * s * t)).add(c.scale(3 * s * t * t)).add(d.scale(t * t * t));
    }

    // ---------------- per-tick translation of the path into world events (server) ----------------

    @Override
    public void tick() {
        super.tick();
        float age = flightAge(0f);
        // Before the start tick the age is negative and t clamps to 0, so the spirit waits at the
        // path's start; after the flight it holds at t = 1.
        float t = Mth.clamp(age / this.flightTicks(), 0f, 1f);
        Vec3 p = pathAt(t);
        // Both sides set the position from the same synced start tick and game time, so no
        // movement packets are needed.
        this.setPos(p.x, p.y, p.z);

        if (this.level().isClientSide()) {
            // Sparkle-and-petal trail, once the flight has started.
            if (age >= 0f) this.trail(t);
            // Everything below is server-only: sounds, gate flash, servings and landing.
            return;
        }
        ServerLevel server = (ServerLevel) this.level();

        if (this.isDeparting()) {
            if (age >= 0f && !this.announced) {
                this.announced = true;
                server.playSound(null, p.x, p.y, p.z, ModSounds.TOSHIGAMI_DEPART.get(), SoundSource.AMBIENT, 6.0F, 1.0F);
                server.playSound(null, p.x, p.y, p.z, ModSounds.TOSHIGAMI_CHIME.get(), SoundSource.AMBIENT, 4.0F, 0.8F);
            }
            // Departing spirits never share offerings or grant arrival; they only vanish.
            if (age >= DEPART_FLIGHT) this.discard();
            return;
        }

        if (age >= 0f && !this.announced) {
            this.announced = true;
            server.playSound(null, p.x, p.y, p.z, ModSounds.TOSHIGAMI_CHIME.get(), SoundSource.AMBIENT, 6.0F, 0.9F);
        }

        if (t >= GATE_T && !this.passedGate) {
            this.passedGate = true;
            BlockPos gate = this.entityData.get(DATA_GATE);
            server.playSound(null, gate, ModSounds.TOSHIGAMI_CHIME.get(), SoundSource.AMBIENT, 2.5F, 1.15F);
            server.sendParticles(ModParticles.GOLD_SPARKLE.get(), gate.getX() + 0.5, gate.getY() + 1.9, gate.getZ() + 0.5, 30, 0.3, 0.35, 0.3, 0.06);
        }

        // During the later part of the hover, take one serving per tick from the offered jubako.
        if (t >= 0.7f && t < HOVER_T) {
            shareOffering(server);
        }

        if (age >= FLIGHT) {
            // Landed: mark the home as arrived if it isn't yet, then vanish.
            NewYearData.HomeBlessing hb = NewYearData.get(server).blessings().get(this.target());
            if (hb != null && !hb.arrived()) NewYearManager.arrive(server, this.target());
            this.discard();
        }
    }

    /** Walk the jubako list (snapshot taken on first use) and take one serving this tick. */
    private void shareOffering(ServerLevel server) {
        // The list is fixed on the first serving tick; jubako offered later are not visited.
        if (this.offerings == null) {
            this.offerings = new ArrayList<>(NewYearManager.offeredJubako(server, this.target()));
        }
        // Once every box is used up, this loop ends at once on each remaining hover tick.
        while (this.offeringBox < this.offerings.size()) {
            // A position whose block entity is no longer a jubako is skipped like an emptied box.
            if (server.getBlockEntity(this.offerings.get(this.offeringBox))
                    instanceof JubakoBlockEntity box) {
                int next = box.offerServing(this, this.offeringSlot);
                // A negative result means this box has nothing left from this slot on, so the walk
                // moves to the next box and restarts at slot 0.
                if (next >= 0) {
                    this.offeringSlot = next;
                    if (this.random.nextInt(3) == 0) { // a whisper of personality, not spam
                        server.playSound(null, this.offerings.get(this.offeringBox), SoundEvents.AMETHYST_BLOCK_CHIME,
                                SoundSource.BLOCKS, 0.5F, 1.4F + this.random.nextFloat() * 0.4F);
                    }
                    return; // one serving per tick
                }
            }
            this.offeringBox++;
            this.offeringSlot = 0;
        }
    }

    /** Client-side gold sparkles and falling ume petals around the spirit. */
    private void trail(float t) {
        Level level = this.level();
        // More sparks while settling onto the target.
        int sparks = this.isDeparting() ? 4 : (t > HOVER_T ? 5 : 3);
        for (int i = 0; i < sparks; i++) {
            level.addParticle(ModParticles.GOLD_SPARKLE.get(),
                    this.getX() + (this.random.nextDouble() - 0.5) * 0.9,
                    this.getY() + (this.random.nextDouble() - 0.5) * 0.9,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 0.9,
                    (this.random.nextDouble() - 0.5) * 0.02, -0.025, (this.random.nextDouble() - 0.5) * 0.02);
        }
        if (this.random.nextInt(3) == 0) {
            level.addParticle(ModParticles.UME_PETAL.get(),
                    this.getX() + (this.random.nextDouble() - 0.5) * 1.4,
                    this.getY() - 0.2,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 1.4,
                    (this.random.nextDouble() - 0.5) * 0.04, -0.03, (this.random.nextDouble() - 0.5) * 0.04);
        }
    }

    // ---------------- entity plumbing ----------------

    public AABB cullingBox() {
        return this.getBoundingBox().inflate(4);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so this is a 256-block range.
        return distance < 256.0 * 256.0; // a guardian spirit is seen from far across the town
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        return true; // does not trigger pressure plates, tripwires and the like
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.loadLegacy(NbtCompat.read(input));
    }

    private void loadLegacy(CompoundTag tag) {
        // These keys must match saveLegacy; missing positions keep their current values.
        NbtCompat.pos(tag, "Target").ifPresent(p -> this.entityData.set(DATA_TARGET, p));
        NbtCompat.pos(tag, "Gate").ifPresent(p -> this.entityData.set(DATA_GATE, p));
        // A missing Start reads as 0, which makes the flight long over, so the next tick ends it.
        this.entityData.set(DATA_START, tag.getLongOr("Start", 0L));
        this.entityData.set(DATA_MODE, tag.getIntOr("Mode", 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        CompoundTag tag = new CompoundTag();
        this.saveLegacy(tag);
        NbtCompat.write(output, tag);
    }

    private void saveLegacy(CompoundTag tag) {
        tag.put("Target", NbtCompat.posTag(this.target()));
        tag.put("Gate", NbtCompat.posTag(this.entityData.get(DATA_GATE)));
        tag.putLong("Start", this.entityData.get(DATA_START));
        tag.putInt("Mode", this.entityData.get(DATA_MODE));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!this.isInvulnerableToBase(source)) this.markHurt(); // sky visitors cannot be hurt
        // Always false, so no damage source is ever applied.
        return false;
    }
}
