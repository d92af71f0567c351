/*
 * Is the base for renderers that draw raw geometry from the entity itself. During extraction it
 * stores the entity, the partial tick and the blended yaw. At submit time it wraps the node
 * collector in SubmitBuffers and calls the subclass's render. It then flushes those buffers before
 * handing over to the parent's submit.
 */
package com.melrodex.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SubmitBuffers;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Base for entity renderers that draw raw geometry: extracts the entity and the partial-tick
 * inputs into render state and hands the subclass buffers that feed the submit node collector.
 */
public abstract class SimpleEntityRenderer<T extends Entity>
        extends EntityRenderer<T, SimpleEntityRenderer.State<T>> {

    protected SimpleEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State<T> createRenderState() {
        return new State<>();
    }

    @Override
    public void extractRenderState(T entity, State<T> state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.entity = entity;
        state.partialTick = partialTick;
        // The yaw is blended linearly, without wrapping; at partial tick 0.5 with yRotO 10 and
        // yRot 20 it is 15.
        state.yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
    }

    @Override
    public final void submit(State<T> state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        var buffer = new SubmitBuffers(nodes);
        render(state.entity, state.yaw, state.partialTick, pose, buffer, state.lightCoords);
        // Flushing right after render sends the subclass's geometry to the collector before the
        // parent's submit runs.
        buffer.flush();
        super.submit(state, pose, nodes, camera);
    }

    protected abstract void render(T entity, float yaw, float partialTick,
                                   PoseStack pose, MultiBufferSource buffer, int light);

    /**
     * The entity itself is stored in the state, so render can read any field it needs.
     */
    public static class State<T extends Entity> extends EntityRenderState {
        public T entity;
        public float partialTick;
        public float yaw;
    }
}
