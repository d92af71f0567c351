package com.melrodex.mixin;

import com.melrodex.platform.client.RenderStateEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * At the very start of every extractRenderState, stamps the render state with its entity and
 * partial tick, so code holding only the state can reach the entity. The cast works because
 * EntityRenderStateMixin makes EntityRenderState implement RenderStateEntity.
 */
@Mixin(EntityRenderer.class)
abstract class EntityRendererMixin {

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void nyd$rememberEntity(Entity entity, EntityRenderState state, float partialTick, CallbackInfo ci) {
        ((RenderStateEntity) state).nyd$set(entity, partialTick);
    }
}
