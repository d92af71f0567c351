/*
 * Draws the steamer's lid from a standalone model and, while the lid is raised far enough, a
 * shallow rice pile through MochiMesh. render picks one lid pose from the client clock and the
 * block entity. It plays an opening animation for 16 clock units after clientOpenTime, a puff with
 * wobble while steaming, or a short shimmy every 40 units while steamed contents remain. The
 * chosen lift, hinge angle and wobble angles are then applied to the lid about its hinge and
 * center.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.entity.SeiroBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SimpleBlockEntityRenderer;
import com.melrodex.platform.client.StandaloneModels;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Hinged steamer lid over a trivial rice pile (the lid animation and wobble are pure poses). */
public class SeiroRenderer extends SimpleBlockEntityRenderer<SeiroBlockEntity> {
    public static final StandaloneModels.Key LID = StandaloneModels.of(MelroDex.id("block/seiro_lid"));
    private static final Identifier RICE = MelroDex.id("block/mochi_rice");
    /**
     * A single mutable shape is shared by every seiro this renderer draws, and its fields are set
     * right before each use.
     */
    private final MochiMesh.Shape riceShape = new MochiMesh.Shape();

    public SeiroRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(SeiroBlockEntity seiro, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int blockLight, int overlay, Vec3 cameraPos) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        double now = ClientClock.now();
        float lift = 0f;          // lid rise (blocks); the rice shows once it is high enough
        float hingeDeg = 0f;      // lid flip on opening
        float jiggleX = 0f;       // wobble around Z (degrees)
        float jiggleZ = 0f;       // wobble around X (degrees)
        double sinceOpen = now - seiro.clientOpenTime;
        // If clientOpenTime is later than now, sinceOpen is negative and this branch is skipped.
        if (sinceOpen >= 0 && sinceOpen < 16.0) {
            float t = (float) sinceOpen;                       // open: rise (0-5), hold, settle back (9-16)
            float flip = t < 5 ? t / 5f : Math.max(0f, 1f - (t - 9f) / 7f);
            // This is smoothstep, f²(3 − 2f), which starts and ends with zero slope for f in 0..1.
            // At t = 2.5, flip is 0.5, which gives a lift of 3/16 block and a 14° hinge angle.
            flip = flip * flip * (3f - 2f * flip);
            lift = flip * (6f / 16f);
            hingeDeg = flip * 28f;
        } else if (seiro.isSteaming()) {
            float p = seiro.getProgressFraction();
            // Speed is 1.6 at p = 0 and 2.8 at p = 1.
            float speed = 1.6f + p * 1.2f;                     // bounces faster as steaming progresses
            float steam = Math.max(0f, Mth.sin(ClientClock.loop(now) * speed)); // only puff UP
            // The lift peaks at 0.45/16 block when steam is 1.
            lift = steam * steam * (0.45f / 16f);
            // small wobble while puffing
            jiggleX = Mth.sin(ClientClock.loop(now) * 2.3f) * 0.9f * steam;
            jiggleZ = Mth.cos(ClientClock.loop(now) * 1.9f) * 0.9f * steam;
        } else if (seiro.getSteamed() > 0) {                    // standing by: an occasional little shimmy
            float cycle = (float) (now % 40.0);
            // Out of every 40 units, only the first 8 animate. One full sine period in that window
            // gives two hops of up to 1.2/16 block and a tilt of ±2°.
            if (cycle < 8f) {
                float hop = Mth.sin(cycle / 8f * Mth.TWO_PI);
                lift = Math.abs(hop) * 1.2f / 16f;
                jiggleX = hop * 2f;
            }
        }

        // --- the rice: a shallow pile, only drawn while the lid is raised off it ---
        if (lift > 0.125f && (seiro.getSteamed() > 0 || seiro.getRaw() > 0 || sinceOpen < 16)) {
            // Lift must exceed 2/16 block for the rice to show. The steaming and shimmy poses stay
            // below that, so only the opening animation reveals the rice, once the smoothed flip
            // passes one third.
            riceShape.radius = 0.325f; riceShape.height = 0.1f; riceShape.squash = 0f;
            riceShape.wobble = 0.02f; riceShape.color = -1;
            poseStack.pushPose();
            // The rice is centered on the block and raised 2 pixels.
            poseStack.translate(0.5, 0.125, 0.5);
            MochiMesh.render(poseStack.last(), bufferSource.getBuffer(RenderTypes.entitySolid(net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS)),
                    mc.getAtlasManager().getAtlasOrThrow(net.minecraft.data.AtlasIds.BLOCKS).getSprite(RICE), riceShape, blockLight);
            poseStack.popPose();
        }

        // --- the lid: hinge at the back (+Z) edge, then wobble/lift in local space ---
        BlockStateModel lidModel = StandaloneModels.get(LID);
        poseStack.pushPose();
        poseStack.translate(0.5, lift, 0.5);
        if (hingeDeg != 0f) {
            // The lid rotates about an axis 7/16 block toward +Z from the center, so it pivots on
            // that edge rather than on its middle.
            poseStack.translate(0, 0, 7f / 16f);
            poseStack.rotate(Axis.XP.rotationDegrees(-hingeDeg));
            poseStack.translate(0, 0, -7f / 16f);
        }
        if (jiggleX != 0f) poseStack.rotate(Axis.ZP.rotationDegrees(jiggleX));
        if (jiggleZ != 0f) poseStack.rotate(Axis.XP.rotationDegrees(jiggleZ));
        // This undoes the centering, so the model, laid out from the block corner, lands back on
        // the block after the rotations made about the center.
        poseStack.translate(-0.5, 0, -0.5);
        StandaloneModels.renderModel(poseStack.last(), bufferSource.getBuffer(RenderTypes.entityCutoutCull(net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS)),
                lidModel, 1f, 1f, 1f, blockLight, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    public net.minecraft.world.phys.AABB getRenderBoundingBox(SeiroBlockEntity blockEntity) {
        // The bounds reach 0.5 block above the block plus 0.2 on every side, so the highest lift,
        // 6/16 block during opening, stays inside.
        return new net.minecraft.world.phys.AABB(blockEntity.getBlockPos()).expandTowards(0.0, 0.5, 0.0).inflate(0.2);
    }
}
