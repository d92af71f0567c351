package com.melrodex.platform.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * A source of vertex consumers per render type, for drawing code written against buffers.
 */
public interface MultiBufferSource {
    /**
     * ItemDraw and StandaloneModels.renderBlock further require the source to be a SubmitBuffers.
     */
    VertexConsumer getBuffer(RenderType renderType);
}
