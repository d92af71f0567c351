/*
 * Abstract base for outline events; because it implements ICancellableEvent, every subclass is
 * cancellable, and Block adds the hit block. The pose stack and buffers are nullable and stored
 * independently, so a listener checks each before drawing, while canceling needs neither.
 */
package com.melrodex.platform.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.platform.bus.Event;
import com.melrodex.platform.bus.ICancellableEvent;
import com.melrodex.platform.client.MultiBufferSource;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** Fired before the outline of the looked-at target is drawn; canceling hides it. */
public abstract class RenderHighlightEvent extends Event implements ICancellableEvent {
    private final LevelRenderer levelRenderer;
    private final Camera camera;
    private final DeltaTracker deltaTracker;
    @Nullable private final PoseStack poseStack;
    @Nullable private final MultiBufferSource buffers;

    /**
     * Protected; only Block is built, with its own argument order.
     */
    protected RenderHighlightEvent(LevelRenderer levelRenderer, Camera camera, DeltaTracker deltaTracker,
                                   @Nullable PoseStack poseStack, @Nullable MultiBufferSource buffers) {
        this.levelRenderer = levelRenderer;
        this.camera = camera;
        this.deltaTracker = deltaTracker;
        this.poseStack = poseStack;
        this.buffers = buffers;
    }

    public LevelRenderer getLevelRenderer() { return levelRenderer; }

    public Camera getCamera() { return camera; }

    public DeltaTracker getDeltaTracker() { return deltaTracker; }

    /** Null when the loader decides about the outline before anything is drawn (NeoForge). */
    @Nullable public PoseStack getPoseStack() { return poseStack; }

    /**
     * Nullable on its own; a non-null pose does not prove a non-null buffer source.
     */
    @Nullable public MultiBufferSource getMultiBufferSource() { return buffers; }

    /** The outline of a block. */
    public static class Block extends RenderHighlightEvent {
        /**
         * The hit block position and face, as the vanilla hit result reports them.
         */
        private final BlockHitResult target;

        /**
         * Takes the target third, before the delta tracker, and passes the rest to the base in the
         * base's own order.
         */
        public Block(LevelRenderer levelRenderer, Camera camera, BlockHitResult target, DeltaTracker deltaTracker,
                     @Nullable PoseStack poseStack, @Nullable MultiBufferSource buffers) {
            super(levelRenderer, camera, deltaTracker, poseStack, buffers);
            this.target = target;
        }

        public BlockHitResult getTarget() { return target; }
    }
}
