/*
 * Draws a flying calligraphy sheet that spins and tumbles while burning from the bottom up. The
 * sheet's remaining length is split into a fully opaque part and a faint strip below it, both
 * using the texture from KakizomeTextures, and a bright quad marks the burning edge. Returns
 * without drawing when the sheet has no calligraphy or has burnt away completely.
 */
package com.melrodex.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.kakizome.KakizomeTextures;
import com.melrodex.client.render.KakizomeItemRenderer;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.kakizome.KakizomeFlightEntity;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.registry.ModDataComponents;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The flying calligraphy sheet: drawn with the same texture as the held
 * sheet, spinning and tumbling, while the burn eats it away with a faint
 * band above the burnt part and a glowing seam at the burning edge.
 */
public class KakizomeFlightRenderer extends SimpleEntityRenderer<KakizomeFlightEntity> {

    private static final Identifier GLOW = MelroDex.id("textures/entity/toshigami_glow.png");
    private static final float W = 0.9f, H = 1.35f;

    public KakizomeFlightRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    protected void render(KakizomeFlightEntity entity, float yaw, float pt, PoseStack pose, MultiBufferSource bufferSource, int light) {
        Calligraphy calligraphy = entity.sheet().get(ModDataComponents.CALLIGRAPHY.get());
        if (calligraphy == null) return;
        // Burn runs from 0 (whole) to 1; at 1 there is nothing left to draw.
        float burn = entity.burn(pt);
        if (burn >= 1f) return;
        float t = entity.tickCount + pt;

        pose.pushPose();
        pose.translate(0, 0.675f, 0);
        // Spins 4.5 degrees per tick on top of the entity's yaw, while the X and Z tilts use
        // different periods so the tumble does not visibly repeat.
        pose.rotate(Axis.YP.rotationDegrees(entity.getYRot() + t * 4.5f));
        pose.rotate(Axis.XP.rotationDegrees(Mth.sin(t * 0.23f) * 22f));
        pose.rotate(Axis.ZP.rotationDegrees(Mth.cos(t * 0.17f) * 12f));

        // The seam quads use this fixed light value instead of the entity's light, so the edge
        // does not dim with its surroundings.
        int bright = 15728880;
        var vc = bufferSource.getBuffer(ModRenderTypes.entityCutout(KakizomeTextures.get(calligraphy)));
        // Example: burn 0.3 gives left 0.7, band 0.08, clean 0.62; burn 0.95 gives left 0.05, band
        // 0.05, clean 0, so only the faint strip remains.
        float left = 1f - burn, band = Math.min(0.08f, left), clean = left - band;
        pose.pushPose();
        if (clean > 0) KakizomeItemRenderer.sheet(pose.last(), vc, W, H, 0, clean, light, 255);
        if (band > 0) {
            pose.pushPose();
            // Moves the band down by the clean length so it starts where the opaque part ends.
            pose.translate(0, -H * clean, 0);
            KakizomeItemRenderer.sheet(pose.last(), vc, W, H, clean, clean + band, light, 70);   // faint band
            pose.popPose();
        }
        var glow = bufferSource.getBuffer(ModRenderTypes.glow(GLOW));
        // Example: left 0.7 gives 0.675 - 1.35 * 0.7 = -0.27.
        float ev = 0.675f - H * left;   // height of the burning edge
        PoseStack.Pose last = pose.last();
        // Each seam quad is 0.98 wide and 0.1 tall, centred on the edge height.
        float hw = 0.49f;
        int r = 255, g = 140, b = 40;
        // Both faces, so the seam is visible from behind too.
        for (float rz : new float[]{0.004f, -0.004f}) {
            glow.addVertex(last, -hw, ev - 0.05f, rz).setColor(r, g, b, 255).setUv(0, 0.5f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(bright).setNormal(last, 0, 0, 1);
            glow.addVertex(last, hw, ev - 0.05f, rz).setColor(r, g, b, 255).setUv(1, 0.5f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(bright).setNormal(last, 0, 0, 1);
            glow.addVertex(last, hw, ev + 0.05f, rz).setColor(r, g, b, 255).setUv(1, 0.5f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(bright).setNormal(last, 0, 0, 1);
            glow.addVertex(last, -hw, ev + 0.05f, rz).setColor(r, g, b, 255).setUv(0, 0.5f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(bright).setNormal(last, 0, 0, 1);
        }
        pose.popPose();
        pose.popPose();
    }

    public Identifier getTextureLocation(KakizomeFlightEntity entity) {
        return GLOW;
    }

    @Override
    protected int getBlockLightLevel(KakizomeFlightEntity entity, BlockPos pos) {
        // Full block light, so the sheet is lit the same wherever it flies.
        return 15;
    }
}
