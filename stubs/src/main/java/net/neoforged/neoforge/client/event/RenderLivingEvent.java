// Stand-in for NeoForge's RenderLivingEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderLivingEvent<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends Event {
    private final LivingEntityRenderer<T, S, M> renderer;
    private final S renderState;
    private final float partialTick;
    private final PoseStack poseStack;

    protected RenderLivingEvent(LivingEntityRenderer<T, S, M> renderer, S renderState, float partialTick, PoseStack poseStack) {
        this.renderer = renderer;
        this.renderState = renderState;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
    }

    public LivingEntityRenderer<T, S, M> getRenderer() { return renderer; }
    public S getRenderState() { return renderState; }
    public float getPartialTick() { return partialTick; }
    public PoseStack getPoseStack() { return poseStack; }

    public static class Pre<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> implements ICancellableEvent {
        public Pre(LivingEntityRenderer<T, S, M> renderer, S renderState, float partialTick, PoseStack poseStack) {
            super(renderer, renderState, partialTick, poseStack);
        }
    }

    public static class Post<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> {
        public Post(LivingEntityRenderer<T, S, M> renderer, S renderState, float partialTick, PoseStack poseStack) {
            super(renderer, renderState, partialTick, poseStack);
        }
    }
}
