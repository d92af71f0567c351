/*
 * Holds, read-only, what a listener needs to draw its own first-person arm in place of the vanilla
 * one: pose, buffers, light, player and which arm.
 */
package com.melrodex.platform.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.platform.bus.Event;
import com.melrodex.platform.bus.ICancellableEvent;
import com.melrodex.platform.client.MultiBufferSource;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Fired before the first-person arm of the local player is drawn (empty hand); canceling hides
 * the vanilla arm. The bridges pass a SubmitBuffers and flush it after the post.
 */
public class RenderArmEvent extends Event implements ICancellableEvent {
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;
    /**
     * Packed block and sky light for the arm, in the form setLight takes.
     */
    private final int packedLight;
    private final AbstractClientPlayer player;
    private final HumanoidArm arm;

    public RenderArmEvent(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                          AbstractClientPlayer player, HumanoidArm arm) {
        this.poseStack = poseStack;
        this.buffers = buffers;
        this.packedLight = packedLight;
        this.player = player;
        this.arm = arm;
    }

    public PoseStack getPoseStack() { return poseStack; }

    /**
     * Vertices written here are only recorded; they reach the screen when the poster flushes after
     * listeners return.
     */
    public MultiBufferSource getMultiBufferSource() { return buffers; }

    public int getPackedLight() { return packedLight; }

    public AbstractClientPlayer getPlayer() { return player; }

    public HumanoidArm getArm() { return arm; }
}
