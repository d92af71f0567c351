package com.melrodex.platform.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * An item drawn by code rather than a model.
 */
public abstract class CustomItemRenderer {
    /**
     * Draws through MultiBufferSource. Helpers such as ItemDraw additionally require it to be a
     * SubmitBuffers.
     */
    public abstract void renderByItem(ItemStack stack, ItemDisplayContext display, PoseStack poseStack,
                                      MultiBufferSource buffers, int packedLight, int packedOverlay);
}
