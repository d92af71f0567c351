/*
 * Holds the level render's state at one Stage: matrices, pose, camera, tick values, frustum and a
 * buffer source, all fixed at construction. The buffers are held as SubmitBuffers but handed out
 * only as MultiBufferSource, so listeners can record vertices yet cannot flush them or reach the
 * collector.
 */
package com.melrodex.platform.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.platform.bus.Event;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SubmitBuffers;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Fired at fixed points of the level render, once per {@link Stage}. Listeners draw into
 * {@link #getBuffers()}, which the poster flushes after its stages.
 */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final LevelRenderer levelRenderer;
    private final PoseStack poseStack;
    /**
     * The matrices are the poster's own references, returned as they are; mutating one changes it
     * for every holder.
     */
    private final Matrix4f modelViewMatrix;
    private final Matrix4f projectionMatrix;
    private final int renderTick;
    /**
     * A DeltaTracker, named partialTick as in RenderFrameEvent.
     */
    private final DeltaTracker partialTick;
    private final Camera camera;
    /**
     * May be null; a listener culling its own geometry must handle that.
     */
    @Nullable private final Frustum frustum;
    @Nullable private final SubmitBuffers buffers;

    /**
     * Ten arguments with two adjacent Matrix4f parameters; swapping model-view and projection
     * still compiles.
     */
    public RenderLevelStageEvent(Stage stage, LevelRenderer levelRenderer, PoseStack poseStack,
                                 Matrix4f modelViewMatrix, Matrix4f projectionMatrix, int renderTick,
                                 DeltaTracker partialTick, Camera camera, @Nullable Frustum frustum,
                                 @Nullable SubmitBuffers buffers) {
        this.stage = stage;
        this.levelRenderer = levelRenderer;
        this.poseStack = poseStack;
        this.modelViewMatrix = modelViewMatrix;
        this.projectionMatrix = projectionMatrix;
        this.renderTick = renderTick;
        this.partialTick = partialTick;
        this.camera = camera;
        this.frustum = frustum;
        this.buffers = buffers;
    }

    public Stage getStage() { return stage; }

    public LevelRenderer getLevelRenderer() { return levelRenderer; }

    public PoseStack getPoseStack() { return poseStack; }

    public Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    public Matrix4f getProjectionMatrix() { return projectionMatrix; }

    /** Client ticks counted by the poster; only ever grows. */
    public int getRenderTick() { return renderTick; }

    public DeltaTracker getPartialTick() { return partialTick; }

    public Camera getCamera() { return camera; }

    @Nullable public Frustum getFrustum() { return frustum; }

    /** Null at {@link Stage#AFTER_SKY}, where nothing is submitted. */
    @Nullable public MultiBufferSource getBuffers() { return buffers; }

    /**
     * Declared in the order sky, entities, particles; comparing ordinals follows that order.
     */
    public enum Stage {
        AFTER_SKY, AFTER_ENTITIES, AFTER_PARTICLES
    }
}
