/*
 * Routes camera angles and field of view through ViewportEvent listeners. In alignWithEntity, the
 * first two setRotation calls post the yaw and pitch, pass the event's angles to the real call,
 * store the event's roll and tilt the rotation by it; the third call gets the stored roll negated.
 * The results of calculateFov and calculateHudFov are replaced by the value of a ComputeFov event.
 */
package com.melrodex.fabric.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.event.ViewportEvent;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Camera.class)
abstract class CameraMixin {
    @Shadow
    @Final
    private static Vector3fc FORWARDS;

    @Shadow
    @Final
    private static Vector3fc UP;

    @Shadow
    @Final
    private static Vector3fc LEFT;

    @Shadow
    @Final
    private Vector3f forwards;

    @Shadow
    @Final
    private Vector3f up;

    @Shadow
    @Final
    private Vector3f left;

    @Shadow
    @Final
    private Quaternionf rotation;

    /**
     * Written by nyd$angles and read by nyd$reverseAngles, so the reverse step uses the roll of
     * the most recent angle event.
     */
    @Unique
    private float nyd$roll;

    @WrapOperation(method = "alignWithEntity", at = {
            @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;setRotation(FF)V", ordinal = 0),
            @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;setRotation(FF)V", ordinal = 1)
    })
    private void nyd$angles(Camera camera, float yaw, float pitch, Operation<Void> original, @Local(argsOnly = true) float partialTick) {
        var event = EventBus.GAME.post(new ViewportEvent.ComputeCameraAngles(
                Minecraft.getInstance().gameRenderer, camera, partialTick, yaw, pitch, 0.0f));
        this.nyd$roll = event.getRoll();

        original.call(camera, event.getYaw(), event.getPitch());

        // Runs after the vanilla call so the roll overwrites the rotation and axes that call just
        // set, built from the event's yaw and pitch rather than the original ones.
        nyd$applyRoll(event.getYaw(), event.getPitch(), this.nyd$roll);
    }

    @WrapOperation(method = "alignWithEntity", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/Camera;setRotation(FF)V",
            ordinal = 2))
    private void nyd$reverseAngles(Camera camera, float yaw, float pitch, Operation<Void> original) {
        original.call(camera, yaw, pitch);

        nyd$applyRoll(yaw, pitch, -this.nyd$roll);
    }

    @ModifyReturnValue(method = "calculateFov", at = @At("RETURN"))
    private float nyd$fov(float fov, float partialTick) {
        return nyd$postFov(fov, partialTick, true);
    }

    @ModifyReturnValue(method = "calculateHudFov", at = @At("RETURN"))
    private float nyd$hudFov(float fov, float partialTick) {
        return nyd$postFov(fov, partialTick, false);
    }

    /**
     * The flag is true for calculateFov and false for calculateHudFov; the event's value is
     * narrowed to float before it is returned.
     */
    @Unique
    private float nyd$postFov(float fov, float partialTick, boolean usedConfiguredFov) {
        return (float) EventBus.GAME.post(new ViewportEvent.ComputeFov(
                Minecraft.getInstance().gameRenderer, (Camera) (Object) this, partialTick, fov, usedConfiguredFov)).getFOV();
    }

    @Unique
    private void nyd$applyRoll(float yaw, float pitch, float roll) {
        // A zero roll keeps the rotation and axes exactly as vanilla setRotation left them.
        if (roll == 0.0f) {
            return;
        }

        // Angles go from degrees to radians, e.g. yaw 90, pitch 0, roll 10 give Y = π − π/2 = π/2,
        // X = 0, Z ≈ −0.1745.
        this.rotation.rotationYXZ(
                (float) Math.PI - yaw * ((float) Math.PI / 180f),
                -pitch * ((float) Math.PI / 180f),
                -roll * ((float) Math.PI / 180f));
        // The axis vectors are rebuilt from the unit constants so they agree with the new
        // quaternion.
        FORWARDS.rotate(this.rotation, this.forwards);
        UP.rotate(this.rotation, this.up);
        LEFT.rotate(this.rotation, this.left);
    }
}
