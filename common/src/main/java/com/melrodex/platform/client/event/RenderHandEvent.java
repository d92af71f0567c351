/*
 * Immutable record of what a listener needs to draw one first-person hand and its item in place of
 * the vanilla one, including that hand's animation progress for this frame. Every value is fixed
 * at construction; the buffers are the only channel through which a listener's drawing leaves the
 * event.
 */
package com.melrodex.platform.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.platform.bus.Event;
import com.melrodex.platform.bus.ICancellableEvent;
import com.melrodex.platform.client.MultiBufferSource;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Fired before one first-person hand (with its item) is drawn; canceling hides the vanilla hand.
 * The bridge passes a SubmitBuffers and flushes it after the post.
 */
public class RenderHandEvent extends Event implements ICancellableEvent {
    private final InteractionHand hand;
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;
    /**
     * Packed light for the hand, in the form setLight takes.
     */
    private final int packedLight;
    /**
     * A plain float here, unlike the DeltaTracker of RenderFrameEvent.
     */
    private final float partialTick;
    private final float interpolatedPitch;
    private final float swingProgress;
    private final float equipProgress;
    /**
     * The stack in the hand named by getHand, stored as the reference passed in.
     */
    private final ItemStack stack;

    public RenderHandEvent(InteractionHand hand, PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                           float partialTick, float interpolatedPitch, float swingProgress, float equipProgress,
                           ItemStack stack) {
        this.hand = hand;
        this.poseStack = poseStack;
        this.buffers = buffers;
        this.packedLight = packedLight;
        this.partialTick = partialTick;
        this.interpolatedPitch = interpolatedPitch;
        this.swingProgress = swingProgress;
        this.equipProgress = equipProgress;
        this.stack = stack;
    }

    public InteractionHand getHand() { return hand; }

    public PoseStack getPoseStack() { return poseStack; }

    /**
     * Writes here are recorded and only submitted when the poster flushes after listeners return.
     */
    public MultiBufferSource getMultiBufferSource() { return buffers; }

    public int getPackedLight() { return packedLight; }

    public float getPartialTick() { return partialTick; }

    /** The camera pitch interpolated for this frame, in degrees. */
    public float getInterpolatedPitch() { return interpolatedPitch; }

    /** 0 at rest, rising to 1 over an attack swing. */
    public float getSwingProgress() { return swingProgress; }

    /** 0 when the item is fully raised, 1 when it is lowered out of view. */
    public float getEquipProgress() { return equipProgress; }

    public ItemStack getItemStack() { return stack; }
}
