/*
 * An invisible, rideable seat entity that sits at one side of a kotatsu block. The kotatsu
 * position, the side and two tick counters live in synced entity data, so clients can read them
 * without running the seat logic. On the server, each tick and each player leaving the seat is
 * handed to Kotatsu. The rider's yaw is held within a cone facing the table. The seat is never
 * saved with the chunk, cannot be targeted or pushed, and takes no damage.
 */
package com.melrodex.kotatsu;

import com.melrodex.util.NbtCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * An invisible seat entity placed at one side of a kotatsu for a player to ride.
 */
public class KotatsuSeatEntity extends Entity {

    /**
     * Holds the kotatsu block position. It stays BlockPos.ZERO until setup runs.
     */
    private static final EntityDataAccessor<BlockPos> KOTATSU =
            SynchedEntityData.defineId(KotatsuSeatEntity.class, EntityDataSerializers.BLOCK_POS);

    private static final EntityDataAccessor<Direction> SIDE =
            SynchedEntityData.defineId(KotatsuSeatEntity.class, EntityDataSerializers.DIRECTION);

    /**
     * Holds an integer counter that clients read through cozyTicks. It is written only through
     * syncState.
     */
    private static final EntityDataAccessor<Integer> COZY =
            SynchedEntityData.defineId(KotatsuSeatEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> DOZE =
            SynchedEntityData.defineId(KotatsuSeatEntity.class, EntityDataSerializers.INT);

    /** Height of the rider attachment above the seat entity. */
    static final double SEAT_HEIGHT = 0.1;

    int idle;

    /**
     * These are plain fields, not synced entity data, so clients see only what syncState pushes
     * into COZY and DOZE.
     */
    float lastYaw;
    float lastPitch;
    int cozy;
    boolean sleeping;

    public KotatsuSeatEntity(EntityType<? extends KotatsuSeatEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Must run before the seat is used, because defineSynchedData only gives placeholder defaults.
     * The immutable copy means a later change to a mutable position passed in cannot move the
     * stored kotatsu. The yaw faces away from the given side: for SOUTH, the opposite is NORTH,
     * which gives a yaw of 180, so the seat looks toward the table.
     */
    void setup(BlockPos kotatsu, Direction side) {
        this.entityData.set(KOTATSU, kotatsu.immutable());
        this.entityData.set(SIDE, side);
        Vec3 at = Kotatsu.seatPosition(kotatsu, side);
        this.snapTo(at.x, at.y, at.z, side.getOpposite().toYRot(), 0.0f);
    }

    public BlockPos kotatsu() {
        return this.entityData.get(KOTATSU);
    }

    public Direction side() {
        return this.entityData.get(SIDE);
    }

    public int cozyTicks() {
        return this.entityData.get(COZY);
    }

    public int dozeTicks() {
        return this.entityData.get(DOZE);
    }

    /**
     * Compares each value first, so a value that has not changed is never written.
     */
    void syncState(int cozy, int doze) {
        if (this.entityData.get(COZY) != cozy) {
            this.entityData.set(COZY, cozy);
        }
        if (this.entityData.get(DOZE) != doze) {
            this.entityData.set(DOZE, doze);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KOTATSU, BlockPos.ZERO);
        builder.define(SIDE, Direction.NORTH);
        builder.define(COZY, 0);
        builder.define(DOZE, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server runs the seat logic. Clients rely on the synced data.
        if (!this.level().isClientSide()) {
            Kotatsu.tickSeat(this);
        }
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        // The offset is fixed at 0.1 above the seat, whatever the passenger's size.
        return new Vec3(0.0, SEAT_HEIGHT, 0.0);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Dismount at the kotatsu block's height.
        return new Vec3(getX(), kotatsu().getY(), getZ());
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Allows at most one rider.
        return this.getPassengers().isEmpty();
    }

    @Override
    protected void removePassenger(Entity passenger) {
        // Runs super first, so the passenger list is already updated when Kotatsu.onStoodUp runs.
        // That call is made only on the server and only for players.
        super.removePassenger(passenger);
        if (!this.level().isClientSide() && passenger instanceof Player player) {
            Kotatsu.onStoodUp(this, player);
        }
    }

    @Override
    public void onPassengerTurned(Entity rider) {
        clampRotation(rider);
    }

    @Override
    protected void positionRider(Entity rider, Entity.MoveFunction moveFunction) {
        // Clamps on every positioning pass as well as on turns, so yaw set elsewhere is also
        // pulled back into range.
        super.positionRider(rider, moveFunction);
        clampRotation(rider);
    }

    /** Keeps the rider's yaw within 110 degrees either way of facing the table. */
    private void clampRotation(Entity rider) {
        // The body is pinned to the table direction, and only the look yaw may swing. Example:
        // base 180 and rider yaw 30 give delta wrap(-150) = -150, clamped to -110, a correction of
        // +40. The yaw becomes 70, exactly 110 from 180. yRotO is shifted by the same amount so
        // interpolation does not sweep back, and the head follows the new yaw.
        float base = side().getOpposite().toYRot();
        rider.setYBodyRot(base);
        float delta = Mth.wrapDegrees(rider.getYRot() - base);
        float clamped = Mth.clamp(delta, -110.0f, 110.0f);
        rider.yRotO += clamped - delta;
        rider.setYRot(rider.getYRot() + clamped - delta);
        rider.setYHeadRot(rider.getYRot());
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
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        loadLegacy(NbtCompat.read(input));
    }

    private void loadLegacy(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        CompoundTag tag = new CompoundTag();
        saveLegacy(tag);
        NbtCompat.write(output, tag);
    }

    private void saveLegacy(CompoundTag tag) {}

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returns false for every source, so the seat is never damaged through this path. markHurt
        // still runs for sources that the base invulnerability check lets through.
        if (!this.isInvulnerableToBase(source)) {
            this.markHurt();
        }
        return false;
    }
}
