package com.melrodex.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.entity.ToshigamiEntity;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Toshigami. Every visible part is a glowing quad: a camera-facing layered glow with spinning
 * rays, and, near the end of the arrival, a light column standing over the target block.
 */
public class ToshigamiRenderer extends SimpleEntityRenderer<ToshigamiEntity> {

    private static final Identifier GLOW = MelroDex.id("textures/entity/toshigami_glow.png");
    private static final Identifier RAY = MelroDex.id("textures/entity/toshigami_ray.png");

    private static final int ARRIVE_END = 30;

    public ToshigamiRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public Identifier getTextureLocation(ToshigamiEntity entity) {
        return GLOW;
    }

    @Override
    protected void render(ToshigamiEntity entity, float entityYaw, float partialTick, PoseStack pose,
                          MultiBufferSource buffers, int light) {
        float age = entity.flightAge(partialTick);
        if (age < 0f) {
            return; // the flight has not started yet
        }
        // Progress through the flight, 0..1.
        float t = Mth.clamp(age / entity.flightTicks(), 0f, 1f);
        // Arrival fade-in, full from tick 30 on. Age 15 gives 0.5.
        float ramp = Mth.clamp(age / ARRIVE_END, 0f, 1f);
        // A ±8% pulse. At 0.25 rad per tick, one breath takes about 25 ticks.
        float breathe = 1f + 0.08f * Mth.sin(age * 0.25f);

        float alpha;
        float scale;
        if (entity.isDeparting()) {
            // Departing: fades in quickly, grows, and fades out over the last part of the flight.
            float fade = Mth.clamp(age / 25f, 0f, 1f)
                    * Mth.clamp((1f - t) / 0.3f, 0f, 1f);
            alpha = fade;
            // Grows from 1.6 to 2.8 across the flight, while the first 25 ticks also swell it from
            // 40% to full.
            scale = Mth.lerp(t, 1.6f, 2.8f) * breathe * (0.4f + 0.6f * Mth.clamp(age / 25f, 0f, 1f));
        } else {
            // Settle runs from 1 to 0 over the last 6% of the flight. With the 1.2 factor below,
            // alpha stays full until settle drops under about 0.83, around t = 0.95.
            float settle = t > 0.94f ? 1f - (t - 0.94f) / 0.06f : 1f;
            alpha = ramp * Mth.clamp(settle * 1.2f, 0f, 1f);
            // Shrinks over the first half of the arrival.
            float dwindle = Mth.lerp(Mth.clamp(t / 0.5f, 0f, 1f), 2.6f, 1.25f);
            // At t = 1 settle is 0, so the glow ends at 35% of its size and fully faded.
            scale = dwindle * breathe * (0.35f + 0.65f * settle);
        }

        VertexConsumer glow = buffers.getBuffer(ModRenderTypes.glow(GLOW));
        pose.pushPose();
        // Lift to mid-height first, then face the camera, so the quads turn about the glow's
        // centre.
        pose.translate(0, entity.getBbHeight() / 2f, 0);
        pose.rotate(entityRenderDispatcher.camera.rotation());
        // Largest layer first. Each smaller, brighter layer is drawn over the one before.
        quad(pose, glow, 3.6f * scale, 1f, 0.55f, 0.18f, 0.55f * alpha); // outer corona
        quad(pose, glow, 1.7f * scale, 1f, 0.82f, 0.42f, 0.85f * alpha); // mid
        quad(pose, glow, 0.6f * scale, 1f, 0.98f, 0.9f, 1f * alpha);     // core

        // Slow-spinning starburst rays about the Z axis.
        VertexConsumer ray = buffers.getBuffer(ModRenderTypes.glow(RAY));
        for (int i = 0; i < 6; i++) {
            pose.pushPose();
            // Six rays 60° apart, the whole fan turning 0.8° per tick.
            pose.rotate(Axis.ZP.rotationDegrees(i * 60 + age * 0.8f));
            // Even rays are long and odd ones short, each wobbling ±0.5 on its own phase.
            float len = (i % 2 == 0 ? 2.6f : 1.4f) + 0.5f * Mth.sin(age * 0.17f + i * 1.3f);
            ray(pose, ray, len * scale, 0.14f * scale, 1f, 0.8f, 0.38f, 0.4f * alpha);
            pose.popPose();
        }
        // The column below is drawn after this pop, so it is neither lifted to mid-height nor
        // turned to the camera.
        pose.popPose();

        // Light column over the target, only near the end of the arrival.
        float beam = entity.isDeparting() ? 0f
                : Mth.clamp((t - ToshigamiEntity.HOVER_T + 0.06f) / 0.06f, 0f, 1f)
                * Mth.clamp((1f - t) / 0.04f + 0.15f, 0f, 1f);
        // The beam ramps in over t 0.80 to 0.86 and holds full to about t = 0.966. It then drops
        // to 0.15 at t = 1. Departing flights never show it.
        if (beam > 0.01f) {
            BlockPos target = entity.target();
            // Half a block up from the bottom centre of the target block.
            Vec3 base = Vec3.atBottomCenterOf(target).add(0, 0.5, 0);
            // The pose is already at the entity's interpolated position, so only the offset from
            // there to the target is applied.
            Vec3 position = entity.getPosition(partialTick);
            Vec3 camera = entityRenderDispatcher.camera.position();
            // Yaw toward the camera about Y only, so the column stays upright while its face turns
            // to the viewer.
            float spin = (float) Math.atan2(camera.x - base.x, camera.z - base.z);

            pose.pushPose();
            pose.translate(base.x - position.x, base.y - position.y, base.z - position.z);
            pose.rotate(Axis.YP.rotation(spin));
            VertexConsumer column = buffers.getBuffer(ModRenderTypes.glow(GLOW));
            beam(pose, column, 0.9f, 9f, 1f, 0.78f, 0.36f, 0.5f * beam);
            beam(pose, column, 0.35f, 9f, 1f, 0.95f, 0.8f, 0.7f * beam);
            pose.popPose();
        }
    }

    private static void quad(PoseStack pose, VertexConsumer vc, float size, float r, float g, float b, float a) {
        PoseStack.Pose last = pose.last();
        float h = size / 2f;
        // Centred on the origin, so the quad sits over the point the pose was moved to.
        vertex(vc, last, -h, -h, 0, 1, r * a, g * a, b * a);
        vertex(vc, last, h, -h, 1, 1, r * a, g * a, b * a);
        vertex(vc, last, h, h, 1, 0, r * a, g * a, b * a);
        vertex(vc, last, -h, h, 0, 0, r * a, g * a, b * a);
    }

    /** A quad on the XY plane pointing up the Y axis, for the rotated starburst rays. */
    private static void ray(PoseStack pose, VertexConsumer vc, float length, float halfWidth,
                            float r, float g, float b, float a) {
        PoseStack.Pose last = pose.last();
        // The base is at the origin, so rotating about Z fans the rays out from the centre.
        vertex(vc, last, -halfWidth, 0, 0, 1, r * a, g * a, b * a);
        vertex(vc, last, halfWidth, 0, 1, 1, r * a, g * a, b * a);
        vertex(vc, last, halfWidth, length, 1, 0, r * a, g * a, b * a);
        vertex(vc, last, -halfWidth, length, 0, 0, r * a, g * a, b * a);
    }

    /**
     * A vertical column: full intensity at the bottom, fading to nothing at the top.
     */
    private static void beam(PoseStack pose, VertexConsumer vc, float halfWidth, float height,
                             float r, float g, float b, float a) {
        PoseStack.Pose last = pose.last();
        // v runs from 0.5 at the base to 0.02 at the top, so only the upper half of the texture is
        // used.
        vertex(vc, last, -halfWidth, 0, 0, 0.5f, r * a, g * a, b * a);
        vertex(vc, last, halfWidth, 0, 1, 0.5f, r * a, g * a, b * a);
        // The top vertices are black, so the column fades out toward its top.
        vertex(vc, last, halfWidth, height, 1, 0.02f, 0, 0, 0);
        vertex(vc, last, -halfWidth, height, 0, 0.02f, 0, 0, 0);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float u, float v,
                               float r, float g, float b) {
        // Callers fold alpha into r, g and b, and the vertex alpha stays 1. Fading therefore
        // darkens the colour instead of changing transparency.
        vc.addVertex(pose, x, y, 0f)
                .setColor(r, g, b, 1f)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880) // full brightness
                .setNormal(pose, 0f, 0f, 1f);
    }

    @Override
    protected AABB getBoundingBoxForCulling(ToshigamiEntity entity, float partialTicks) {
        // The corona reaches 3.6 × scale and the column 9 blocks, so culling goes by cullingBox()
        // rather than the hitbox.
        return entity.cullingBox();
    }

    @Override
    protected int getBlockLightLevel(ToshigamiEntity entity, BlockPos pos) {
        // Always full block light, matching the fixed full-brightness vertices.
        return 15;
    }
}
