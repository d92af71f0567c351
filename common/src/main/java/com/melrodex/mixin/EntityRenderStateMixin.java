/*
 * Adds two fields to every EntityRenderState through the RenderStateEntity interface: the entity
 * the state was extracted from and its partial tick. nyd$set writes both together, and the getters
 * read them. Until the first set, the entity is null and the tick is 0.
 */
package com.melrodex.mixin;

import com.melrodex.platform.client.RenderStateEntity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Lets a render state remember the entity and partial tick it was extracted from. */
@Mixin(EntityRenderState.class)
abstract class EntityRenderStateMixin implements RenderStateEntity {

    @Unique
    private @Nullable Entity nyd$entity;

    @Override
    public @Nullable Entity nyd$entity() {
        return this.nyd$entity;
    }

    @Unique
    private float nyd$partialTick;

    @Override
    public float nyd$partialTick() {
        return this.nyd$partialTick;
    }

    @Override
    public void nyd$set(Entity entity, float partialTick) {
        this.nyd$entity = entity;
        this.nyd$partialTick = partialTick;
    }
}
