/*
 * Draws the daruma block entity each frame from the block entity's timing fields. A rock angle
 * comes from the ticks since rockStart, and a paint progress from the ticks since paintStart, both
 * including the partial tick. The pose is rocked and hopped first, and the block model is drawn
 * through it. While painting, a growing ink disc for the chosen eye is drawn inside the same
 * pushed pose, so it moves with the body. Nothing is drawn without a level.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.daruma.WishDarumaBlock;
import com.melrodex.daruma.WishDarumaBlockEntity;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SimpleBlockEntityRenderer;
import com.melrodex.platform.client.StandaloneModels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * The wish daruma's body (the block's own model, which the block hides), rocking on its round
 * bottom after a push and giving a little start while an eye is painted, the ink of the new eye
 * spreading from the brush tip.
 */
public class WishDarumaRenderer extends SimpleBlockEntityRenderer<WishDarumaBlockEntity> {
    /** Radius of the round bottom it rolls on, in blocks. */
    private static final float BOTTOM = 5f / 16f;
    /** Eye centres on the face: sideways from the middle, height, and the face's distance out. */
    private static final float EYE_SIDE = 2f / 16f;
    private static final float EYE_HEIGHT = 8f / 16f;
    private static final float FACE = 5.05f / 16f;
    private static final float EYE_RADIUS = 1.5f / 16f;
    /**
     * Only the centre texel of this block sprite is sampled, giving a flat ink colour.
     */
    private static final Identifier INK = Identifier.withDefaultNamespace("block/black_concrete");

    public WishDarumaRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    protected void render(WishDarumaBlockEntity daruma, float partialTick, PoseStack pose, MultiBufferSource buffers,
                          int packedLight, int packedOverlay, Vec3 cameraPosition) {
        if (daruma.getLevel() == null) return;
        BlockState state = daruma.getBlockState();
        long now = daruma.getLevel().getGameTime();
        // The angle is used as radians by rotateAxis below.
        float angle = daruma.rockAngle(now - daruma.rockStart + partialTick);
        float paint = (now - daruma.paintStart + partialTick) / WishDarumaBlockEntity.PAINT_TICKS;
        // A paintStart in the future makes paint negative, and paint of 1 or more means the brush
        // is done; in both cases there is no hop and no disc.
        boolean painting = paint >= 0f && paint < 1f;

        pose.pushPose();
        if (angle != 0f) {
            // Push direction on the ground; the top leans toward it while the bottom rolls that way.
            float yaw = daruma.rockYaw * Mth.DEG_TO_RAD;
            float dx = Mth.sin(yaw), dz = Mth.cos(yaw);
            // The pivot is the centre of the round bottom, shifted along the push by BOTTOM *
            // angle, the arc length rolled, so the bottom rolls instead of sliding. At an angle of
            // 0.2 rad the pivot moves 0.0625 blocks.
            pose.translate(0.5f + dx * BOTTOM * angle, BOTTOM, 0.5f + dz * BOTTOM * angle);
            // About up x push: turning by +angle tips the top toward the push.
            pose.rotate(new Quaternionf().rotateAxis(angle, dz, 0f, -dx));
            pose.translate(-0.5f, -BOTTOM, -0.5f);
        }
        if (painting) {
            // A startled hop while the brush touches it.
            float hop = Mth.sin(paint * Mth.PI);
            // Scaling about the block's centre column keeps the body centred horizontally and its
            // base at y 0 before the lift.
            pose.translate(0.5f, 0f, 0.5f);
            pose.scale(1f + 0.03f * hop, 1f - 0.05f * hop, 1f + 0.03f * hop);
            pose.translate(-0.5f, 0.02f * hop, -0.5f);
        }
        StandaloneModels.renderBlock(state, pose, buffers, packedLight, packedOverlay);
        if (painting) {
            eye(pose.last(), buffers, state.getValue(WishDarumaBlock.FACING), daruma.paintEye,
                    Mth.sqrt(paint), packedLight, packedOverlay);
        }
        pose.popPose();
    }

    /**
     * The eye being painted as a disc of ink that widens to full size; the block model carries it
     * once painted. Eye 1 is the daruma's left, eye 2 its right.
     */
    private static void eye(PoseStack.Pose pose, MultiBufferSource buffers, Direction facing, int which, float grown,
                            int light, int overlay) {
        // The face plane sits FACE out from the block centre along the facing direction, and the
        // eye centre is offset from the middle along the left axis by EYE_SIDE.
        float fx = facing.getStepX(), fz = facing.getStepZ();
        // The daruma's left, seen from behind it.
        float lx = fz, lz = -fx;
        // Facing south (0, 0, 1) gives left (1, 0, 0), so eye 1 lands at x 0.625 and any other
        // value lands at x 0.375, both at z about 0.816.
        float side = which == 1 ? EYE_SIDE : -EYE_SIDE;
        float cx = 0.5f + fx * FACE + lx * side, cz = 0.5f + fz * FACE + lz * side;
        float radius = EYE_RADIUS * grown;
        TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager()
                .getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(INK);
        float u = (sprite.getU0() + sprite.getU1()) / 2f, v = (sprite.getV0() + sprite.getV1()) / 2f;
        VertexConsumer vc = buffers.getBuffer(ModRenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS));
        int n = 10;
        for (int i = 0; i < n; i++) {
            float a0 = i * Mth.TWO_PI / n, a1 = (i + 1) * Mth.TWO_PI / n;
            // A fan of thin quads in the face's plane (spanned by the left axis and up).
            vertex(vc, pose, cx, EYE_HEIGHT, cz, fx, fz, u, v, light, overlay);
            vertex(vc, pose, cx + lx * radius * Mth.cos(a0), EYE_HEIGHT + radius * Mth.sin(a0),
                    cz + lz * radius * Mth.cos(a0), fx, fz, u, v, light, overlay);
            vertex(vc, pose, cx + lx * radius * Mth.cos(a1), EYE_HEIGHT + radius * Mth.sin(a1),
                    cz + lz * radius * Mth.cos(a1), fx, fz, u, v, light, overlay);
            vertex(vc, pose, cx, EYE_HEIGHT, cz, fx, fz, u, v, light, overlay);
        }
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, float nx, float nz,
                               float u, float v, int light, int overlay) {
        vc.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, nx, 0f, nz);
    }
}
