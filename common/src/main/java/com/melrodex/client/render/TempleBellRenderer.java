package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.TempleBellBlock;
import com.melrodex.block.entity.TempleBellBlockEntity;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SimpleBlockEntityRenderer;
import com.melrodex.platform.client.StandaloneModels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Temple bell: the bell swings about its hook, the ropes pivot at their hanging point,
 * and the strike log follows the same pendulum, all driven from this block entity's
 * synced strike tick. The log is pulled back, snaps forward onto the bell and settles
 * with a damped swing while the bell rings.
 */
public class TempleBellRenderer extends SimpleBlockEntityRenderer<TempleBellBlockEntity> {

    public static final StandaloneModels.Key BELL = StandaloneModels.of(
            MelroDex.id("block/temple_bell_bell"));
    public static final StandaloneModels.Key LOG = StandaloneModels.of(
            MelroDex.id("block/temple_bell_log"));
    public static final StandaloneModels.Key ROPES = StandaloneModels.of(
            MelroDex.id("block/temple_bell_ropes"));

    /** Strike timeline in ticks since clientStrike: the log hits the bell at this tick;
     *  the whole animation lasts 160 ticks. */
    private static final int LOG_HIT = 10;

    /**
     * The context goes unused, because the models come from StandaloneModels.
     */
    public TempleBellRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(TempleBellBlockEntity bell, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay, Vec3 cameraPos) {
        if (bell.getLevel() == null) return;
        BlockState state = bell.getBlockState();
        // age is negative while clientStrike lies ahead of game time, and then nothing moves.
        float age = bell.getLevel().getGameTime() - bell.clientStrike + partialTick;
        float logRx = 0f, bellRx = 0f;
        // By tick 160 the bell swing has decayed to about 2.5 * e^-5 ≈ 0.017 degrees, and the
        // log's swing to less. Cutting off there leaves no visible jump.
        if (age >= 0 && age < 160) {
            // Log: pull back, snap onto the bell, damped settle; the bell swings after the hit.
            if (age < LOG_HIT - 2) {
                // Smoothstep over ticks 0 to 8 takes logRx from 0 to -24 degrees, with -12 at tick
                // 4.
                float u = age / (LOG_HIT - 2);
                logRx = -24f * u * u * (3f - 2f * u);
            } else if (age < LOG_HIT) {
                // Linear from -24 to 4 degrees over two ticks, meeting the settle curve's value of
                // 4 exactly at LOG_HIT.
                logRx = -24f + 28f * (age - (LOG_HIT - 2)) / 2f;
            } else {
                float d = age - LOG_HIT;
                logRx = 4f * (float) Math.exp(-d / 14f) * Mth.cos(d * 0.3f);
                // The bell starts from zero angle at the hit and peaks under 2.5 degrees, decaying
                // with a 30-tick time constant.
                bellRx = 2.5f * (float) Math.exp(-d / 30f) * Mth.sin(d * 0.22f);
            }
        }
        Minecraft mc = Minecraft.getInstance();
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);
        // Turns all parts together about the block centre to match FACING.
        pose.rotate(Axis.YP.rotationDegrees(-state.getValue(TempleBellBlock.FACING).toYRot() + 180f));
        pose.translate(-0.5, 0.0, -0.5);
        // Bell: swings about its hook.
        pose.pushPose();
        // Rotates about the hook point instead of the model origin.
        pose.translate(0.5, HOOK_Y, 0.5);
        pose.rotate(Axis.XP.rotationDegrees(-bellRx));
        pose.translate(-0.5, -HOOK_Y, -0.5);
        pose.translate(0, 10f / 16f, 0);
        draw(mc, StandaloneModels.get(BELL), pose, buffers, state, light);
        pose.popPose();
        // Ropes: pivot at their hanging point.
        pose.pushPose();
        pose.translate(0, ROPE_Y, ROPE_Z);
        pose.rotate(Axis.XP.rotationDegrees(-logRx));
        pose.translate(0, -ROPE_Y, -ROPE_Z);
        pose.translate(0, 12f / 16f, 0);
        draw(mc, StandaloneModels.get(ROPES), pose, buffers, state, light);
        pose.popPose();
        // Log: moved along the rope pendulum's arc without rotating.
        pose.pushPose();
        float logRad = (float) Math.toRadians(logRx);
        // This is the displacement the lower end of a LOG_LENGTH rope gets when turned by -logRx,
        // as the ropes are. At -24 degrees it is about 0.062 blocks up and 0.292 towards -z.
        pose.translate(0, LOG_LENGTH * (1f - Mth.cos(logRad)), LOG_LENGTH * Mth.sin(logRad));
        pose.translate(0, 12f / 16f, 0);
        draw(mc, StandaloneModels.get(LOG), pose, buffers, state, light);
        pose.popPose();
        pose.popPose();
    }

    private static void draw(Minecraft mc, BlockStateModel model, PoseStack pose,
                             MultiBufferSource buffers, BlockState state, int light) {
        StandaloneModels.renderModel(pose.last(),
                buffers.getBuffer(RenderTypes.entityCutoutCull(TextureAtlas.LOCATION_BLOCKS)),
                model, 1f, 1f, 1f, light, OverlayTexture.NO_OVERLAY);
    }

    /** Pendulum length of the log, in blocks. */
    private static final float LOG_LENGTH = 11.5f / 16f;

    private static final float HOOK_Y = 26f / 16f;
    private static final float ROPE_Y = 25f / 16f;
    private static final float ROPE_Z = -4f / 16f;

    public AABB getRenderBoundingBox(TempleBellBlockEntity blockEntity) {
        // The frame reaches one block above, and the swinging parts need some clearance.
        return new AABB(blockEntity.getBlockPos())
                .expandTowards(0, 1, 0)
                .inflate(0.8);
    }
}
