/*
 * Draws a basket and up to eight mikan on a kotatsu block entity, based on the mikan count it
 * reports. The whole arrangement is turned by a quarter turn chosen from the block position, so
 * different kotatsu vary while each one stays the same from frame to frame. The basket sits at
 * tabletop height, and each mikan takes its position and yaw from the PILE table in index order.
 * The peeled model appears only in the last table slot, which is filled only when the count
 * reaches the table length.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.entity.KotatsuBlockEntity;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SimpleBlockEntityRenderer;
import com.melrodex.platform.client.StandaloneModels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.phys.Vec3;

/** Renders the mikan basket and a pile of mikan on the kotatsu; the last pile slot is peeled. */
public class KotatsuRenderer extends SimpleBlockEntityRenderer<KotatsuBlockEntity> {

    /**
     * Model keys are resolved each frame through StandaloneModels.get.
     */
    public static final StandaloneModels.Key BASKET = StandaloneModels.of(MelroDex.id("block/kotatsu_basket"));
    public static final StandaloneModels.Key MIKAN = StandaloneModels.of(MelroDex.id("block/kotatsu_mikan"));
    public static final StandaloneModels.Key PEELED = StandaloneModels.of(MelroDex.id("block/kotatsu_mikan_peeled"));

    // x, y, z (pixels), yaw (degrees)
    private static final float[][] PILE = {
            {6.6f, 13f, 6.6f, 10},
            {9.4f, 13f, 6.7f, 40},
            {6.7f, 13f, 9.4f, 65},
            {9.4f, 13f, 9.4f, 85},
            {8.0f, 15.3f, 8.0f, 25},
            {12.6f, 12.5f, 4.2f, 30},
            {3.4f, 12.5f, 11.8f, 55},
            {12.2f, 12.5f, 12.4f, 15},
    };

    /** Height of the tabletop in pixels, where the basket sits. */
    private static final float TOP = 12.5f;

    /**
     * The context is not used.
     */
    public KotatsuRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(KotatsuBlockEntity kotatsu, float partialTick,
                       PoseStack pose, MultiBufferSource buffers,
                       int packedLight, int packedOverlay, Vec3 cameraPos) {
        int count = kotatsu.mikan();
        // With zero or fewer mikan, the basket is not drawn either.
        if (count <= 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // floorMod keeps the result between 0 and 3 even for negative packed positions; for
        // example, -5 gives 3, which is 270 degrees.
        long seed = kotatsu.getBlockPos().asLong();

        // Rotate the arrangement by a position-based quarter turn.
        pose.pushPose();
        // Moving to the block centre, rotating, and moving back makes the quarter turn pivot on
        // the block's vertical centre line.
        pose.translate(0.5, 0.0, 0.5);
        pose.rotate(Axis.YP.rotationDegrees(Math.floorMod(seed, 4) * 90));
        pose.translate(-0.5, 0.0, -0.5);

        pose.pushPose();
        // 12.5 pixels is 0.78125 of a block.
        pose.translate(0.0f, TOP / 16.0f, 0.0f);
        draw(mc, StandaloneModels.get(BASKET), pose, buffers, kotatsu, packedLight);
        pose.popPose();

        // Counts above the table length are capped, so at most eight mikan are drawn.
        for (int i = 0; i < Math.min(count, PILE.length); i++) {
            float[] p = PILE[i];
            pose.pushPose();
            // The pixel offsets are divided by 16 to get block units. The final -0.5 shift puts
            // the model's (0.5, 0, 0.5) point on the slot, so each mikan turns about its own
            // centre.
            pose.translate(p[0] / 16.0f, p[1] / 16.0f, p[2] / 16.0f);
            pose.rotate(Axis.YP.rotationDegrees(p[3]));
            pose.translate(-0.5, 0.0, -0.5);
            // Only index 7 is peeled, so a peeled mikan shows only when the count is 8 or more.
            boolean peeled = i == PILE.length - 1;
            draw(mc, StandaloneModels.get(peeled ? PEELED : MIKAN), pose, buffers, kotatsu, packedLight);
            pose.popPose();
        }
        pose.popPose();
    }

    private static void draw(Minecraft mc, BlockStateModel model,
                             PoseStack pose, MultiBufferSource buffers,
                             KotatsuBlockEntity kotatsu, int light) {
        // The model is drawn from the block atlas with cutout and face culling, a white tint and
        // no overlay.
        StandaloneModels.renderModel(pose.last(),
                buffers.getBuffer(RenderTypes.entityCutoutCull(TextureAtlas.LOCATION_BLOCKS)),
                model, 1.0f, 1.0f, 1.0f,
                light, OverlayTexture.NO_OVERLAY);
    }
}
