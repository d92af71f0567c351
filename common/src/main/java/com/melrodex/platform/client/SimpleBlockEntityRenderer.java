package com.melrodex.platform.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Adapts vanilla's extract/submit block entity renderer to a single {@link #render} call: the
 * block entity, partial tick and camera position are copied onto the render state during
 * extraction, and {@code submit} runs the body against them, drawing into buffers backed by the
 * collector.
 */
public abstract class SimpleBlockEntityRenderer<T extends BlockEntity>
        implements BlockEntityRenderer<T, SimpleBlockEntityRenderer.State<T>> {

    @Override
    public State<T> createRenderState() {
        return new State<>();
    }

    @Override
    public void extractRenderState(T blockEntity, State<T> state, float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        // The super call fills the base state first, including the lightCoords that submit later
        // passes to render.
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, crumblingOverlay);
        // Stores a reference, not a snapshot, so render reads the block entity's fields as they
        // are at submit time.
        state.blockEntity = blockEntity;
        state.partialTick = partialTick;
        state.cameraPosition = cameraPosition;
    }

    @Override
    public void submit(State<T> state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState cameraState) {
        // The body draws into buffers; these route into the collector and are flushed afterwards.
        var buffers = new SubmitBuffers(nodeCollector);
        // The overlay is always NO_OVERLAY. The crumbling overlay given at extraction is not
        // passed to the body.
        render(state.blockEntity, state.partialTick, poseStack, buffers, state.lightCoords, OverlayTexture.NO_OVERLAY,
                state.cameraPosition);
        // Without this, geometry the body drew stays in the buffers and never reaches the
        // collector.
        buffers.flush();
    }

    /**
     * The render body, called from {@code submit} with the values recorded on the state.
     */
    protected abstract void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                                   int packedLight, int packedOverlay, Vec3 cameraPosition);

    /**
     * blockEntity is null until the first extraction. cameraPosition starts at Vec3.ZERO, so it is
     * never null.
     */
    public static class State<T extends BlockEntity> extends BlockEntityRenderState {
        public T blockEntity;
        public float partialTick;
        /** The camera position at extraction. */
        public Vec3 cameraPosition = Vec3.ZERO;
    }
}
