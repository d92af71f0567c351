package com.melrodex.platform.client;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * The entity and partial tick recorded on an entity render state, so they can be read back
 * from the state later.
 */
public interface RenderStateEntity {
    @Nullable
    Entity nyd$entity();

    float nyd$partialTick();

    void nyd$set(Entity entity, float partialTick);

    /** The entity recorded on {@code state}, or null. */
    @Nullable
    static Entity entity(EntityRenderState state) {
        // The cast only works where EntityRenderState has been given this interface; otherwise it
        // throws ClassCastException.
        return ((RenderStateEntity) state).nyd$entity();
    }

    /** The partial tick recorded on {@code state}. */
    static float partialTick(EntityRenderState state) {
        return ((RenderStateEntity) state).nyd$partialTick();
    }
}
