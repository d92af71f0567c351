/*
 * Item drawing takes a single path: the two shorter overloads fill in defaults and hand off to the
 * owner-aware method. That method resolves the stack's model into a fresh render state and submits
 * it to the collector behind the buffers; anything other than a SubmitBuffers fails the cast with
 * ClassCastException.
 */
package com.melrodex.platform.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Draws item stacks through the item model resolver. The buffers passed in must be a
 * {@link SubmitBuffers}, whose collector receives the submitted stack.
 */
public final class ItemDraw {
    private ItemDraw() {
    }

    public static void render(ItemStack stack, ItemDisplayContext display, int packedLight, int packedOverlay, PoseStack poseStack,
                              MultiBufferSource buffers, @Nullable Level level, int seed) {
        // Supplies a null owner and moves light and overlay after the level, matching the
        // owner-aware signature.
        render(null, stack, display, poseStack, buffers, level, packedLight, packedOverlay, seed);
    }

    /**
     * Draws {@code stack} as held by {@code owner}, which may be null.
     */
    public static void render(@Nullable LivingEntity owner, ItemStack stack, ItemDisplayContext display, PoseStack poseStack,
                              MultiBufferSource buffers, @Nullable Level level, int packedLight, int packedOverlay, int seed) {
        // An empty stack draws nothing and returns before the model resolver is touched.
        if (stack.isEmpty()) {
            return;
        }
        // A new state per call, so nothing resolved for one stack carries over to the next.
        ItemStackRenderState renderState = new ItemStackRenderState();
        Minecraft.getInstance().getItemModelResolver().updateForTopItem(renderState, stack, display, level, owner, seed);
        renderState.submit(poseStack, ((SubmitBuffers) buffers).collector(), packedLight, packedOverlay, 0);
    }

    public static void render(ItemStack stack, ItemDisplayContext display, int packedLight, PoseStack poseStack,
                              MultiBufferSource buffers, @Nullable Level level, int seed) {
        // Fills the overlay with NO_OVERLAY, so this call passes through two overloads before
        // drawing.
        render(stack, display, packedLight, OverlayTexture.NO_OVERLAY, poseStack, buffers, level, seed);
    }
}
