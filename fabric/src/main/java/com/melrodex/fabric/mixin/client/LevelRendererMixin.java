/*
 * Starts FabricLevelStages' per-frame state at the head of LevelRenderer.render, passing the
 * renderer, the delta tracker, the main camera and the camera state's view and projection matrices
 * before the method body runs.
 */
package com.melrodex.fabric.mixin.client;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.melrodex.fabric.client.FabricLevelStages;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
abstract class LevelRendererMixin {
    @Inject(
            method = "render",
            at = @At("HEAD")
    )
    private void nyd$frame(
            GraphicsResourceAllocator allocator,
            boolean renderBlockOutline,
            CameraRenderState camera,
            GpuBufferSlice terrainFog,
            Vector4f fogColor,
            boolean shouldRenderSky,
            boolean consistentDepthRequired,
            CallbackInfo ci
    ) {
        var minecraft = Minecraft.getInstance();
        // The view rotation is copied into a new Matrix4f so later changes to the camera state's
        // matrix do not reach the stored one, while the projection matrix is passed as the same
        // object.
        FabricLevelStages.beginFrame(
                (LevelRenderer) (Object) this,
                minecraft.getDeltaTracker(),
                minecraft.gameRenderer.mainCamera(),
                new Matrix4f(camera.viewRotationMatrix),
                camera.projectionMatrix,
                0
        );
    }
}
