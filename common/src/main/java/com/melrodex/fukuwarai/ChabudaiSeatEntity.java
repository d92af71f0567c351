/*
 * Keeps one rider seated at one side of a chabudai table and removes itself when that use ends. A
 * caller constructs the entity, calls setup to store the table and side in synched data and to
 * place it, then mounts a rider. The server tick discards the seat as soon as it has no passenger
 * or the table's block entity is gone, so the rider must be added before its first server tick.
 * Dismounting notifies the table, and the rider's yaw is clamped both when turning and on every
 * repositioning.
 */
package com.melrodex.fukuwarai;

import com.melrodex.util.NbtCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * An invisible rideable seat beside a chabudai. It serves the table and side
 * named in its synched data and removes itself once it has no rider or the
 * table is gone.
 */
public class ChabudaiSeatEntity extends Entity {

    /**
     * Synched so clients see the same table and side; reads made before setup return the defaults
     * BlockPos.ZERO and SOUTH.
     */
    private static final EntityDataAccessor<BlockPos> TABLE =
            SynchedEntityData.defineId(ChabudaiSeatEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Direction> SIDE =
            SynchedEntityData.defineId(ChabudaiSeatEntity.class, EntityDataSerializers.DIRECTION);

    public ChabudaiSeatEntity(EntityType<? extends ChabudaiSeatEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    void setup(BlockPos table, Direction side) {
        // Stored immutable so a mutable position passed in cannot change the seat's table later.
        entityData.set(TABLE, table.immutable());
        entityData.set(SIDE, side);
        Vec3 at = Fukuwarai.seatPosition(table, side);
        // Faces the opposite of the side, which points toward the table: a seat on the NORTH side
        // gets SOUTH's yaw of 0 degrees.
        snapTo(at.x, at.y, at.z, side.getOpposite().toYRot(), 0);
    }

    public BlockPos table() {
        return entityData.get(TABLE);
    }

    public Direction side() {
        return entityData.get(SIDE);
    }

    /** The seat serving this side of this table, if one is still around. */
    public static @Nullable ChabudaiSeatEntity at(Level level, BlockPos table, Direction side) {
        // Searches the table block grown by 1.5 blocks each way and returns the first live seat
        // matching both table and side, or null if there is none.
        AABB box = new AABB(table).inflate(1.5);
        for (ChabudaiSeatEntity seat : level.getEntitiesOfClass(ChabudaiSeatEntity.class, box,
                s -> s.isAlive() && s.table().equals(table) && s.side() == side)) {
            return seat;
        }
        return null;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(TABLE, BlockPos.ZERO);
        builder.define(SIDE, Direction.SOUTH);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        // No rider or no table left: the seat has no purpose.
        if (getFirstPassenger() == null
                || !(level().getBlockEntity(table()) instanceof ChabudaiBlockEntity)) {
            // Ejecting first runs removePassenger for any rider, which reports the stand-up to the
            // table while it still exists, before the seat is discarded.
            ejectPassengers();
            discard();
        }
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity entity, EntityDimensions dimensions, float partialTick) {
        // A zero offset puts the rider at the seat's own position.
        return Vec3.ZERO;
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // get up where you sat, not on top of a table
        return new Vec3(getX(), table().getY(), getZ());
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // At most one rider per seat.
        return getPassengers().isEmpty();
    }

    @Override
    protected void removePassenger(Entity passenger) {
        // Super runs first so the rider is already detached; only server-side players are
        // reported, and only while the chabudai block entity is still there.
        super.removePassenger(passenger);
        if (level().isClientSide()) return;
        if (passenger instanceof ServerPlayer player
                && level().getBlockEntity(table()) instanceof ChabudaiBlockEntity chabudai) {
            chabudai.onStoodUp(player);
        }
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        clampRotation(passenger);
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction callback) {
        super.positionRider(passenger, callback);
        clampRotation(passenger);
    }

    /**
     * Locks the rider's body to the seat's facing and keeps the head yaw within
     * 105 degrees of it.
     */
    private void clampRotation(Entity passenger) {
        // Example with seat yaw 0: a rider turned to 150 gives an offset of 105, so yaw and yRotO
        // both move back by 45 degrees. yRotO shifts too so rendering does not interpolate across
        // the jump. A rider already within range gets an adjustment of zero.
        float seat = side().getOpposite().toYRot();
        passenger.setYBodyRot(seat);
        float offset = Mth.clamp(Mth.wrapDegrees(passenger.getYRot() - seat), -105, 105);
        passenger.yRotO += offset - Mth.wrapDegrees(passenger.getYRot() - seat);
        passenger.setYRot(passenger.getYRot() + offset - Mth.wrapDegrees(passenger.getYRot() - seat));
        passenger.setYHeadRot(passenger.getYRot());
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
        // Seats are never written to disk, so none survive a reload; the save methods below store
        // nothing either.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        loadLegacy(NbtCompat.read(tag));
    }

    private void loadLegacy(net.minecraft.nbt.CompoundTag tag) {
        // nothing of its own to remember
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        net.minecraft.nbt.CompoundTag out = new net.minecraft.nbt.CompoundTag();
        saveLegacy(out);
        NbtCompat.write(tag, out);
    }

    private void saveLegacy(net.minecraft.nbt.CompoundTag tag) {
        // nothing of its own to save
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Marks the hit but always returns false, so no damage is applied.
        if (isInvulnerableToBase(source)) return false;
        markHurt();
        return false;
    }
}
