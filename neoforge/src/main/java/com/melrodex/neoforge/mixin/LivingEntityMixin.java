/*
 * Mixin into LivingEntity that takes over sleep handling when the block at the sleep position is
 * an IBedBlock that accepts this entity. Each injection looks that block up through nyd$bed and,
 * when there is none, returns without cancelling, so the base method runs as usual. startSleeping
 * marks the bed occupied and stores the sleeping position. checkBedExists, getBedOrientation and
 * stopSleeping later read that stored position back. stopSleeping frees the bed and moves the
 * entity off it.
 */
package com.melrodex.neoforge.mixin;

import com.melrodex.platform.extensions.IBedBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractBedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extends {@link LivingEntity}'s bed handling to {@link IBedBlock}s, so entities sleep in, get positioned on, and
 * wake up facing the right way for blocks implementing the interface.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    /**
     * Mixin merges this class into LivingEntity at runtime, so the cast through Object always
     * succeeds even though the compiler sees unrelated types.
     */
    @Unique
    private LivingEntity nyd$self() {
        return (LivingEntity) (Object) this;
    }

    /**
     * Returns the {@link IBedBlock} at the position, or null if it isn't a bed for this entity.
     */
    @Unique
    private IBedBlock nyd$bed(BlockPos pos) {
        LivingEntity self = this.nyd$self();
        BlockState state = self.level().getBlockState(pos);
        return state.getBlock() instanceof IBedBlock bed && bed.isBed(state, self.level(), pos, self) ? bed : null;
    }

    @Inject(method = "startSleeping", at = @At("HEAD"), cancellable = true)
    private void nyd$startSleeping(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        IBedBlock bed = this.nyd$bed(pos);
        if (bed == null) return;
        LivingEntity self = this.nyd$self();
        // Dismounts first so the entity is not still riding something while it is placed on the
        // bed.
        if (self.isPassenger()) self.stopRiding();
        bed.setBedOccupied(self.level().getBlockState(pos), self.level(), pos, self, true);
        self.setPose(Pose.SLEEPING);
        // Centers the entity on the block at 11/16 of a block above its floor, e.g. pos (10, 64,
        // -3) gives (10.5, 64.6875, -2.5).
        self.setPos(pos.getX() + 0.5D, pos.getY() + 0.6875D, pos.getZ() + 0.5D);
        self.setSleepingPos(pos);
        self.setDeltaMovement(Vec3.ZERO);
        self.needsSync = true;
        // Setting a return value on the cancellable callback skips the base method entirely, so
        // its own bed handling never runs for these blocks.
        cir.setReturnValue(true);
    }

    @Inject(method = "setPosToBed(Lnet/minecraft/core/BlockPos;)Z", at = @At("HEAD"), cancellable = true)
    private void nyd$setPosToBed(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Only repositions the entity; occupancy and pose are left untouched.
        if (this.nyd$bed(pos) == null) return;
        this.nyd$self().setPos(pos.getX() + 0.5D, pos.getY() + 0.6875D, pos.getZ() + 0.5D);
        cir.setReturnValue(true);
    }

    @Inject(method = "checkBedExists", at = @At("RETURN"), cancellable = true)
    private void nyd$checkBedExists(CallbackInfoReturnable<Boolean> cir) {
        // Only turns a false result into true; a true result from the base check is kept as is.
        if (!cir.getReturnValueZ() && this.nyd$self().getSleepingPos()
                .map(pos -> this.nyd$bed(pos) != null).orElse(false)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "stopSleeping", at = @At("HEAD"))
    private void nyd$stopSleeping(CallbackInfo ci) {
        LivingEntity self = this.nyd$self();
        Level level = self.level();
        // Skips positions in unloaded chunks, so no block is read there and the base method
        // proceeds alone.
        self.getSleepingPos().filter(level::hasChunkAt).ifPresent(pos -> {
            IBedBlock bed = this.nyd$bed(pos);
            if (bed == null) return;
            BlockState state = level.getBlockState(pos);
            Direction facing = bed.getBedDirection(state, level, pos);
            bed.setBedOccupied(state, level, pos, self, false);
            // When no free stand-up spot is found, falls back to the center of the block above the
            // bed, raised by 0.1.
            Vec3 standUp = AbstractBedBlock.findStandUpPosition(self.getType(), level, pos, facing, self.getYRot())
                    .orElseGet(() -> {
                        BlockPos above = pos.above();
                        return new Vec3(above.getX() + 0.5D, above.getY() + 0.1D, above.getZ() + 0.5D);
                    });
            // Direction from the stand-up spot toward the bed's bottom center, so the entity ends
            // up facing the bed.
            Vec3 look = Vec3.atBottomCenterOf(pos).subtract(standUp).normalize();
            self.setPos(standUp.x, standUp.y, standUp.z);
            // Converts the vector's angle to yaw, where 0 faces +z: look (0, 0, 1) gives atan2 =
            // 90 degrees, minus 90 = 0.
            self.setYRot((float) Mth.wrapDegrees(Mth.atan2(look.z, look.x) * 180.0D / (float) Math.PI - 90.0D));
            self.setXRot(0.0F);
        });
    }

    @Inject(method = "getBedOrientation", at = @At("HEAD"), cancellable = true)
    private void nyd$getBedOrientation(CallbackInfoReturnable<Direction> cir) {
        LivingEntity self = this.nyd$self();
        self.getSleepingPos().ifPresent(pos -> {
            IBedBlock bed = this.nyd$bed(pos);
            if (bed != null) {
                // Replaces the result only when sleeping at an IBedBlock; otherwise the base
                // orientation is returned.
                cir.setReturnValue(bed.getBedDirection(self.level().getBlockState(pos), self.level(), pos));
            }
        });
    }
}
