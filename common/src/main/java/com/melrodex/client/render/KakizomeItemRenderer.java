/*
 * Renders the kakizome item. Stacks with no calligraphy, and all stacks shown in the GUI or on the
 * ground, draw the ICON model. Every other case draws the written texture from KakizomeTextures as
 * an upright two-sided sheet. The object serves as its own custom renderer through
 * getCustomRenderer, and the public sheet method builds the quads through vertex for any texture
 * band.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.MelroDex;
import com.melrodex.client.kakizome.KakizomeTextures;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.platform.client.CustomItemRenderer;
import com.melrodex.platform.client.IClientItemExtensions;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.StandaloneModels;
import com.melrodex.registry.ModDataComponents;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class KakizomeItemRenderer extends CustomItemRenderer implements IClientItemExtensions {
    public static final StandaloneModels.Key ICON = StandaloneModels.of(MelroDex.id("item/kakizome_icon"));

    @Override
    public CustomItemRenderer getCustomRenderer() {
        return this;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Calligraphy calligraphy = stack.get(ModDataComponents.CALLIGRAPHY.get());
        if (calligraphy == null || displayContext == ItemDisplayContext.GUI || displayContext == ItemDisplayContext.GROUND) {
            // Plain icon in the GUI, on the ground, or when nothing is written.
            BlockStateModel icon = StandaloneModels.get(ICON);
            StandaloneModels.renderModel(poseStack.last(), buffers.getBuffer(Sheets.cutoutItemSheet()), icon, 1f, 1f, 1f, packedLight, packedOverlay);
            return;
        }
        // The sheet keeps the 160:240 texture aspect; in item frames it is drawn larger.
        float height = displayContext == ItemDisplayContext.FIXED ? 1.25f : 1f;
        // Width follows from height through Calligraphy.WIDTH / Calligraphy.HEIGHT, so the
        // frame-sized sheet is 1.25 high and proportionally wider.
        float width = height * Calligraphy.WIDTH / Calligraphy.HEIGHT;
        poseStack.pushPose();
        // Move the pivot from the corner to the centre.
        poseStack.translate(0.5, 0.5, 0.5);
        // The full band from v 0 to 1 at shade 255 gives a sheet of full height with no darkening.
        sheet(poseStack.last(), buffers.getBuffer(ModRenderTypes.entityCutout(KakizomeTextures.get(calligraphy))),
                width, height, 0f, 1f, packedLight, 255);
        poseStack.popPose();
    }

    /**
     * A double-sided quad over the texture band from {@code v0} to {@code v1}; the top edge stays
     * fixed and the height shrinks with the band.
     */
    public static void sheet(PoseStack.Pose pose, VertexConsumer vc,
                             float w, float h, float v0, float v1, int light, int shade) {
        float hw = w / 2f;
        float top = h / 2f;
        // Example: h = 1 with a band from 0 to 0.5 gives top 0.5 and bottom 0, half the full
        // height with the same top edge.
        float bottom = top - h * (v1 - v0);
        // The front face sits at z +0.002 facing +Z, and the back face sits 0.004 behind it, which
        // keeps the two faces apart.
        vertex(vc, pose, -hw, bottom, 0.002f, 0f, v1, light, shade, +1);
        vertex(vc, pose,  hw, bottom, 0.002f, 1f, v1, light, shade, +1);
        vertex(vc, pose,  hw, top,    0.002f, 1f, v0, light, shade, +1);
        vertex(vc, pose, -hw, top,    0.002f, 0f, v0, light, shade, +1);
        // The back face lists its corners in reverse order so it winds toward -Z, and swaps u so
        // the image reads the same way round from behind.
        vertex(vc, pose,  hw, bottom, -0.002f, 0f, v1, light, shade, -1);
        vertex(vc, pose, -hw, bottom, -0.002f, 1f, v1, light, shade, -1);
        vertex(vc, pose, -hw, top,    -0.002f, 1f, v0, light, shade, -1);
        vertex(vc, pose,  hw, top,    -0.002f, 0f, v0, light, shade, -1);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose,
                               float x, float y, float z, float u, float v, int light, int shade, float nz) {
        // shade sets all three colour channels, so lower values grey the texture; alpha is always
        // opaque, and the normal points straight along z.
        vc.addVertex(pose, x, y, z).setColor(shade, shade, shade, 255)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, 0f, 0f, nz);
    }
}
