/*
 * Carries the state of one living-entity render pass to bus listeners: the entity, its renderer
 * and render state, the partial tick, the pose stack, the buffer source and the packed light. All
 * of these are set once in the constructor and exposed through getters. Pre and Post only forward
 * their arguments, and Pre alone adds the cancellable marker. The type parameters T and M appear
 * only in the class signatures, and the fields use wildcards.
 */
package com.melrodex.platform.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.platform.bus.Event;
import com.melrodex.platform.bus.ICancellableEvent;
import com.melrodex.platform.client.MultiBufferSource;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

/** Fired around living-entity rendering; {@link Pre} can be cancelled. */
public abstract class RenderLivingEvent<T extends LivingEntity, M extends EntityModel<?>> extends Event {
    private final LivingEntity entity;
    private final LivingEntityRenderer<?, ?, ?> renderer;
    private final LivingEntityRenderState renderState;
    /**
     * Fraction of the current tick that has elapsed, used to interpolate positions between ticks.
     */
    private final float partialTick;
    /**
     * This is the same pose stack object the renderer uses, so any transforms a listener applies
     * affect the caller's stack.
     */
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    /**
     * Block light and sky light packed into one int, in the form vertex consumers take.
     */
    private final int packedLight;

    /**
     * Protected, so the event is only created through Pre or Post.
     */
    protected RenderLivingEvent(LivingEntity entity, LivingEntityRenderer<?, ?, ?> renderer,
            LivingEntityRenderState renderState, float partialTick, PoseStack poseStack,
            MultiBufferSource multiBufferSource, int packedLight) {
        this.entity = entity;
        this.renderer = renderer;
        this.renderState = renderState;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
    }

    public LivingEntity getEntity() { return entity; }
    public LivingEntityRenderer<?, ?, ?> getRenderer() { return renderer; }
    public LivingEntityRenderState getRenderState() { return renderState; }
    public float getPartialTick() { return partialTick; }
    public PoseStack getPoseStack() { return poseStack; }
    public MultiBufferSource getMultiBufferSource() { return multiBufferSource; }
    public int getPackedLight() { return packedLight; }

    /**
     * Implementing ICancellableEvent is the only thing that separates Pre from Post.
     */
    public static class Pre<T extends LivingEntity, M extends EntityModel<?>> extends RenderLivingEvent<T, M>
            implements ICancellableEvent {
        public Pre(LivingEntity e, LivingEntityRenderer<?, ?, ?> r, LivingEntityRenderState rs,
                float partialTick, PoseStack poseStack, MultiBufferSource mbs, int packedLight) {
            super(e, r, rs, partialTick, poseStack, mbs, packedLight);
        }
    }

    /**
     * Has no cancellable marker, so listeners only observe the pass.
     */
    public static class Post<T extends LivingEntity, M extends EntityModel<?>> extends RenderLivingEvent<T, M> {
        public Post(LivingEntity e, LivingEntityRenderer<?, ?, ?> r, LivingEntityRenderState rs,
                float partialTick, PoseStack poseStack, MultiBufferSource mbs, int packedLight) {
            super(e, r, rs, partialTick, poseStack, mbs, packedLight);
        }
    }
}
