// Stand-in for Minecraft's SpecialModelRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Draws an item layer in code, from an argument taken out of the stack. */
public interface SpecialModelRenderer<T> {
    void submit(@Nullable T argument, PoseStack poseStack, SubmitNodeCollector nodeCollector, int packedLight,
                int packedOverlay, boolean hasFoilType, int outlineColor);

    @Nullable T extractArgument(ItemStack stack);
}
