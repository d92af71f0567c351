/*
 * Posts level-render stage events from frame state held in static fields. beginFrame must run
 * before post can do anything: until its first call, levelRenderer is null and post returns
 * without posting. Each beginFrame call overwrites the previous frame's values, and nothing clears
 * them. init registers a callback that posts AFTER_ENTITIES, then AFTER_PARTICLES, through one
 * shared buffer wrapper.
 */
package com.melrodex.fabric.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.SubmitBuffers;
import com.melrodex.platform.client.event.RenderLevelStageEvent;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Fabric adapter for the level-render stages ({@link RenderLevelStageEvent}).
 *
 * <p>The stage events are posted from the {@link LevelRenderEvents#COLLECT_SUBMITS} callback,
 * using the per-frame state (renderer, camera, frame ticks, matrices) stored by
 * {@link #beginFrame}.
 */
public final class FabricLevelStages {

    /**
     * post checks only this field, so it stands in for every other frame field having been set
     * too.
     */
    private static LevelRenderer levelRenderer;
    private static DeltaTracker deltaTracker;
    private static Camera camera;
    private static Matrix4f modelView;
    private static Matrix4f projection;
    private static int ticks;

    private FabricLevelStages() {
    }

    public static void init() {
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
            // Both stages share this wrapper, and the single flush after them pushes both stages'
            // submissions together. Listeners for AFTER_ENTITIES always run before those for
            // AFTER_PARTICLES.
            SubmitBuffers buffers = new SubmitBuffers(context.submitNodeCollector());
            post(RenderLevelStageEvent.Stage.AFTER_ENTITIES, context.poseStack(), buffers);
            post(RenderLevelStageEvent.Stage.AFTER_PARTICLES, context.poseStack(), buffers);
            buffers.flush();
        });
    }

    /** Stores the per-frame state used by {@link #post}. */
    public static void beginFrame(
            LevelRenderer renderer, DeltaTracker tracker, Camera frameCamera,
            Matrix4f frustumMatrix, Matrix4f projectionMatrix, int renderTicks) {
        levelRenderer = renderer;
        deltaTracker = tracker;
        camera = frameCamera;
        modelView = frustumMatrix;
        projection = projectionMatrix;
        ticks = renderTicks;
    }

    public static void post(
            RenderLevelStageEvent.Stage stage, @Nullable PoseStack poseStack, @Nullable SubmitBuffers buffers) {
        // Skipping the post when nobody listens also avoids allocating the event and a spare
        // PoseStack each frame.
        if (levelRenderer == null || !EventBus.GAME.hasListeners(RenderLevelStageEvent.class)) {
            return;
        }
        // A null poseStack is replaced by a fresh PoseStack. buffers is passed as given and stays
        // null for callers that pass none.
        EventBus.GAME.post(new RenderLevelStageEvent(stage, levelRenderer,
                poseStack != null ? poseStack : new PoseStack(),
                modelView, projection, ticks, deltaTracker, camera, null, buffers));
    }
}
