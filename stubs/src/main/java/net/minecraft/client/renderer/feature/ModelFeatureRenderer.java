// Stand-in for Minecraft's ModelFeatureRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** The block-breaking overlay: the crack stage (0-9) and the camera pose to place it with. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
