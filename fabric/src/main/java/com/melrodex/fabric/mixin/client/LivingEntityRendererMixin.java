/*
 * Brackets LivingEntityRenderer.submit with two game-bus events. The head hook finds the living
 * entity linked to the render state through RenderStateEntity and posts Pre, cancelling submit if
 * asked. The tail hook posts Post after the same lookup. Both pass the renderer, the state, its
 * partial tick, the pose stack, a null buffer and the state's light. States with no linked living
 * entity render with no events.
 */
package com.melrodex.fabric.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.RenderStateEntity;
import com.melrodex.platform.client.event.RenderLivingEvent;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Posts {@code RenderLivingEvent.Pre} and {@code Post} around a living entity's submit, as the
 * NeoForge bridge does: only for render states linked to a living entity, with no buffers. A
 * cancelled Pre skips the submit and its Post.
 */
@Mixin(LivingEntityRenderer.class)
abstract class LivingEntityRendererMixin {
    /**
     * Shared by both injections so that Pre and Post always target the same submit overload.
     */
    private static final String SUBMIT = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V";

    /**
     * Raw types: the renderer is cast without its type arguments to fit the event's generic
     * constructor.
     */
    @Inject(method = SUBMIT, at = @At("HEAD"), cancellable = true)
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void nyd$renderLivingPre(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera, CallbackInfo ci) {
        // When the lookup is not a LivingEntity the && short-circuits: no event and no cancel, and
        // submit runs as usual.
        if (RenderStateEntity.entity(state) instanceof LivingEntity entity
                && EventBus.GAME.post(new RenderLivingEvent.Pre<>(entity, (LivingEntityRenderer) (Object) this, state,
                        RenderStateEntity.partialTick(state), poseStack, null, state.lightCoords)).isCanceled()) {
            ci.cancel();
        }
    }

    /**
     * TAIL is only reached when submit runs to its end, so a Pre cancel, which returns at HEAD,
     * also skips this Post.
     */
    @Inject(method = SUBMIT, at = @At("TAIL"))
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void nyd$renderLivingPost(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera, CallbackInfo ci) {
        // Looked up again rather than carried over from Pre, so Post keeps the same rule for
        // unlinked states.
        if (RenderStateEntity.entity(state) instanceof LivingEntity entity) {
            EventBus.GAME.post(new RenderLivingEvent.Post<>(entity, (LivingEntityRenderer) (Object) this, state,
                    RenderStateEntity.partialTick(state), poseStack, null, state.lightCoords));
        }
    }
}
