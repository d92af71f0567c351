package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.OmikujiBoxBlock;
import com.melrodex.block.entity.OmikujiBoxBlockEntity;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SimpleBlockEntityRenderer;
import com.melrodex.platform.client.StandaloneModels;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the omikuji box while it is shaking: the box wobbles on its base, then a wooden
 * omikuji stick rises out of it and settles.
 */
public class OmikujiBoxRenderer extends SimpleBlockEntityRenderer<OmikujiBoxBlockEntity> {
    public static final StandaloneModels.Key BOX = StandaloneModels.of(MelroDex.id("block/omikuji_box"));
    public static final StandaloneModels.Key STICK = StandaloneModels.of(MelroDex.id("block/omikuji_stick"));

    public OmikujiBoxRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(OmikujiBoxBlockEntity box, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int blockLight, int overlay, Vec3 cameraPos) {
        BlockState blockState = box.getBlockState();
        Level level = box.getLevel();
        // Drawn only while the block reports SHAKING, and only once the block entity has a level.
        if (level == null || !blockState.getValue(OmikujiBoxBlock.SHAKING)) return;

        // Ticks since the shake started, with the partial tick added for smooth motion between
        // ticks.
        float elapsed = (float) (level.getGameTime() - box.startTime()) + partialTick;
        if (elapsed < 0f || elapsed > 66f) {
            // Out of range (e.g. client/server game-time skew): hold the settled end pose.
            elapsed = OmikujiBoxBlockEntity.DONE;
        }

        // Fades linearly from 1 at tick 0 to 0 at tick 26. At tick 13 it is 0.5, so the tilt peaks
        // are 6.5° and 4.5°.
        float shakeAmount = Mth.clamp(1f - elapsed / OmikujiBoxBlockEntity.SHAKE, 0f, 1f);
        float tiltX = Mth.sin(elapsed * 1.9f) * 13f * shakeAmount;
        float tiltZ = Mth.sin(elapsed * 1.3f + 1.1f) * 9f * shakeAmount;
        // Uses the same sine as tiltX, so the box hops on every half swing and settles as the tilt
        // settles.
        float hop = Math.abs(Mth.sin(elapsed * 1.9f)) * 0.05f * shakeAmount;

        poseStack.pushPose();
        poseStack.translate(0.5, hop, 0.5);
        // Turn the model to match the block's facing.
        Direction facing = blockState.getValue(OmikujiBoxBlock.FACING);
        poseStack.rotate(Axis.YP.rotationDegrees(-facing.toYRot() + 180f));
        // Pivot the wobble slightly above the box's base, so it rocks instead of spinning in place.
        poseStack.translate(0.0, 0.125, 0.0);
        poseStack.rotate(Axis.XP.rotationDegrees(tiltX));
        poseStack.rotate(Axis.ZP.rotationDegrees(tiltZ));
        // Undoes the pivot offsets, leaving the hop and the rotations, so the model can be drawn
        // in its own 0..1 block space.
        poseStack.translate(-0.5, -0.125, -0.5);

        BlockStateModel boxModel = StandaloneModels.get(BOX);
        StandaloneModels.renderModel(poseStack.last(),
                bufferSource.getBuffer(RenderTypes.entityCutoutCull(TextureAtlas.LOCATION_BLOCKS)),
                boxModel, 1f, 1f, 1f, blockLight, OverlayTexture.NO_OVERLAY);

        // Once the shake has died down the stick rises out: an ease-out climb over 5 ticks,
        // then a quick decaying sine overshoot as it comes to a stop.
        float elapsedAfterPop = elapsed - OmikujiBoxBlockEntity.SHAKE;
        if (elapsedAfterPop > 0f) {
            // Climb over 5 ticks. Example: 2.5 ticks after the pop gives t 0.5, easeOut 0.75 and a
            // rise of 4.5px.
            float t = Mth.clamp(elapsedAfterPop / 5f, 0f, 1f);
            float easeOut = 1f - (1f - t) * (1f - t);
            // After the climb, a 0.6px sine whose size shrinks linearly to zero 6 ticks later, so
            // the stick rests at 6px from 11 ticks after the pop (tick 37) on.
            float overshoot = t < 1f ? 0f : Mth.sin(Math.min(elapsedAfterPop - 5f, 6f) * 0.9f)
                    * 0.6f * Math.max(0f, 1f - (elapsedAfterPop - 5f) / 6f);
            float stickRise = 6f * easeOut + overshoot;
            // Applied on top of the box's wobble, so the stick rocks with the box.
            poseStack.translate(0f, stickRise / 16f, 0f);

            BlockStateModel stickModel = StandaloneModels.get(STICK);
            StandaloneModels.renderModel(poseStack.last(),
                    bufferSource.getBuffer(RenderTypes.entityCutoutCull(TextureAtlas.LOCATION_BLOCKS)),
                    stickModel, 1f, 1f, 1f, blockLight, OverlayTexture.NO_OVERLAY);
        }

        poseStack.popPose();
    }

    /**
     * The stick rises at most about 6.6px, about 0.41 blocks, which fits inside the 0.6 upward
     * stretch.
     */
    public AABB getRenderBoundingBox(OmikujiBoxBlockEntity blockEntity) {
        // The stick rises above the box (from 26 ticks into the shake), outside the block's
        // own 16px cube, so the bounds are stretched upward to keep it from being culled.
        return new AABB(blockEntity.getBlockPos()).expandTowards(0.0, 0.6, 0.0).inflate(0.2);
    }
}
