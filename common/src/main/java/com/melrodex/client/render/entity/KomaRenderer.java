/*
 * Draws a spinning top (the koma) and the cord that runs from it to its thrower's hand. The top's
 * tilt, precession angle and spin angle are blended between the previous and current tick. A
 * wobble is added as the spin rate drops, and the mesh is drawn at a detail level taken from that
 * rate. The cord follows as a sagging line of 12 segments while the top flies and for 5 ticks
 * after it lands. During those 5 ticks its far end slides toward the hand and the sag fades. The
 * hand point comes from the camera's near plane in first person and from the body yaw otherwise.
 */
package com.melrodex.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.client.koma.KomaTextures;
import com.melrodex.client.render.KomaMesh;
import com.melrodex.koma.KomaEntity;
import com.melrodex.koma.KomaShape;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class KomaRenderer extends SimpleEntityRenderer<KomaEntity> {
    public KomaRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.2f;
        this.shadowStrength = 0.6f;
    }

    /**
     * The texture depends only on the top's paint.
     */
    public Identifier getTextureLocation(KomaEntity koma) {
        return KomaTextures.get(koma.paint());
    }

    @Override
    protected void render(KomaEntity koma, float yaw, float pt, PoseStack pose, MultiBufferSource buffer, int light) {
        float tilt = Mth.lerp(pt, koma.prevRenderTilt, koma.renderTilt);
        float psi = Mth.lerp(pt, koma.prevRenderPsi, koma.renderPsi);
        double spinAngle = Mth.lerp(pt, koma.prevSpinAngle, koma.spinAngle);
        float omega = koma.omega();

        float t = koma.tickCount + pt;
        // A slowing top wobbles more as its spin rate drops.
        if (koma.isSpinning() && omega < 48.0f) {
            // slow is 0 at omega 48 and 1 at omega 0; at omega 24 it is 0.5, so the tilt swings by
            // up to 0.0175 rad. Adding getId shifts the phase, so tops side by side do not wobble
            // in step.
            float slow = 1.0f - omega / 48.0f;
            tilt += 0.035f * slow * Mth.sin(t * 2.3f + koma.getId());
        }

        // A fallen top always uses level 0, whatever its spin rate.
        int level = koma.state() == KomaEntity.State.FALLEN ? 0 : KomaTextures.level(omega);

        pose.pushPose();
        // The axis (sin psi, 0, -cos psi) is horizontal, so rotating about it leans the top by
        // tilt in a direction set by psi. A tilt pushed below zero by the wobble is clamped to 0.
        pose.rotate(new Quaternionf().rotateAxis(Math.max(0f, tilt), Mth.sin(psi), 0f, -Mth.cos(psi)));
        // The spin is applied after the lean, so the top turns about its own leaned axis.
        pose.rotate(Axis.YP.rotation((float) spinAngle));
        VertexConsumer vc = buffer.getBuffer(ModRenderTypes.entityCutout(getTextureLocation(koma)));
        KomaMesh.render(pose.last(), vc, level, light, OverlayTexture.NO_OVERLAY);
        // The pose is popped before the cord is drawn, so the cord is not rotated with the top.
        pose.popPose();

        cord(koma, pt, pose, buffer);
    }

    private void cord(KomaEntity koma, float pt, PoseStack pose, MultiBufferSource buffer) {
        if (!(koma.thrower() instanceof LivingEntity thrower)) return;
        float draw;
        if (koma.clientLandTick >= 0) {
            // draw climbs from 0 to 1 over the 5 ticks after landing; 2.5 ticks after, it is 0.5.
            // At 1 the cord is fully reeled in and nothing is drawn.
            draw = Mth.clamp((koma.tickCount - koma.clientLandTick + pt) / 5f, 0f, 1f);
            if (draw >= 1f) return;
        } else {
            // Before landing, the cord shows only while the top is flying, straight and with full
            // sag.
            if (koma.state() != KomaEntity.State.FLYING) return;
            draw = 0f;
        }

        // The cord leaves the top at 40% of its height.
        var origin = koma.getPosition(pt).add(0, KomaShape.height() * 0.4, 0);
        var tip = handPosition(thrower, pt);
        // After landing, the cord's far end is reeled in toward the hand.
        var start = origin.lerp(tip, draw * draw).subtract(koma.getPosition(pt));
        var end = tip.subtract(koma.getPosition(pt));

        var vc = buffer.getBuffer(RenderTypes.lines());
        float width = ModRenderTypes.lineWidth();
        var entry = pose.last();
        int segs = 12;
        var delta = end.subtract(start);
        // The sag is 6% of the cord length and shrinks to 0 as draw reaches 1.
        double sag = delta.length() * 0.06 * (1f - draw);
        var prev = start;
        for (int i = 1; i <= segs; i++) {
            double u = i / (double) segs;
            // 4u(1-u) is 0 at both ends and 1 at u = 0.5, so the midpoint hangs a full sag below
            // the straight line.
            var next = start.add(delta.scale(u)).add(0, -sag * 4.0 * u * (1.0 - u), 0);
            // Each line segment carries its own direction as the normal that the line render type
            // expects.
            var n = next.subtract(prev).normalize();
            // Every segment emits its own pair of vertices, so the 12 segments give 24 vertices.
            vc.addVertex(entry, (float) prev.x, (float) prev.y, (float) prev.z).setColor(226, 214, 186, 255)
                    .setNormal(entry, (float) n.x, (float) n.y, (float) n.z).setLineWidth(width);
            vc.addVertex(entry, (float) next.x, (float) next.y, (float) next.z).setColor(226, 214, 186, 255)
                    .setNormal(entry, (float) n.x, (float) n.y, (float) n.z).setLineWidth(width);
            prev = next;
        }
    }

    private Vec3 handPosition(LivingEntity thrower, float pt) {
        // side is +1 for a right main arm and -1 for a left one, and mirrors the hand offset.
        int side = thrower.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        var mc = Minecraft.getInstance();
        // The camera-based point is used only for the local player, viewed in first person from
        // their own eyes.
        if (thrower instanceof Player && thrower == mc.player
                && entityRenderDispatcher.options.getCameraType().isFirstPerson()
                && mc.getCameraEntity() == thrower) {
            // First person: pick a point on the camera's near plane, scaled by the field of view.
            double toArm = 960.0 / entityRenderDispatcher.options.fov().get();
            var local = entityRenderDispatcher.camera.getNearPlane(entityRenderDispatcher.options.fov().get())
                    .getPointOnPlane(side * 0.525F, -0.1F).scale(toArm);
            return thrower.getEyePosition(pt).add(local);
        }
        // Third person: the hand sits 0.35 to the side of the eye, 0.6 forward and 0.5 down, each
        // scaled by the entity scale and turned by the blended body yaw.
        float bodyYaw = Mth.lerp(pt, thrower.yBodyRotO, thrower.yBodyRot) * Mth.DEG_TO_RAD;
        double sin = Mth.sin(bodyYaw), cos = Mth.cos(bodyYaw);
        float s = thrower.getScale();
        double lateral = side * 0.35 * s;
        double forward = 0.6 * s;
        return thrower.getEyePosition(pt).add(-cos * lateral - sin * forward, -0.5 * s, -sin * lateral + cos * forward);
    }

    @Override
    public boolean shouldRender(KomaEntity koma, Frustum frustum, double x, double y, double z, float pt) {
        // A flying top is drawn even when the frustum test fails.
        return koma.state() == KomaEntity.State.FLYING || super.shouldRender(koma, frustum, x, y, z, pt);
    }
}
