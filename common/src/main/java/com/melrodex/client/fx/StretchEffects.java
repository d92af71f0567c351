/*
 * Keeps a shared static list of strands: pull adds one with the current ClientClock time and a
 * fixed 18-unit lifetime, clear empties the list, and render draws the list during the
 * after-entities stage. For each strand, render drops it once it has expired, finds the hand
 * through handPosition and works out how far along the strand is. It uses that to set reach,
 * thinning and snap, then draws one or two ribbon pieces through drawStrand, which builds them
 * from vertex calls. Every piece uses the same mochi block sprite, buffer and camera offset.
 */
package com.melrodex.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.event.RenderLevelStageEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * A sagging strand of mochi that pulls from its origin to the holder's hand, thins as it goes,
 * then snaps and vanishes. Drawn with a block sprite from the block atlas.
 */
public final class StretchEffects {
    private static final List<Strand> STRANDS = new ArrayList<>();

    /**
     * Looked up in the block atlas each frame in render; the ribbon's texture coordinates span
     * this sprite's U and V bounds.
     */
    public static final Identifier MOCHI_SPRITE = MelroDex.id("block/mochi_smooth");

    private StretchEffects() {}

    public static void pull(Vec3 from, int entityId, float thickness) {
        // Every strand lives for 18 units of ClientClock.now(), whatever the caller passes.
        STRANDS.add(new Strand(from, entityId, ClientClock.now(), 18, thickness));
    }

    public static void clear() {
        STRANDS.clear();
    }

    /**
     * Where the lead end of a strand is attached: roughly the main hand, interpolated by the
     * partial tick.
     */
    public static Vec3 handPosition(Entity entity, float partialTick) {
        // In first person the player's own body is not drawn, so the anchor is placed in front of
        // the camera instead of on the model.
        Minecraft mc = Minecraft.getInstance();
        if (entity == mc.player && mc.options.getCameraType().isFirstPerson()) {
            Camera camera = mc.gameRenderer.mainCamera();
            Vec3 eye = camera.position();
            Vec3 look = new Vec3(camera.forwardVector());
            Vec3 up = new Vec3(camera.upVector());
            // The cross product of forward and up gives the camera's sideways axis, so the anchor
            // sits 0.55 ahead, 0.28 sideways and 0.30 below the eye.
            Vec3 right = look.cross(up).normalize();
            // The held-item anchor, roughly.
            return eye.add(look.scale(0.55)).add(right.scale(0.28)).add(up.scale(-0.30));
        }
        Vec3 base = entity.getPosition(partialTick);
        // Living entities use interpolated body yaw rather than head rotation, so the anchor
        // follows the torso; other entities fall back to their plain Y rotation.
        float yaw = (entity instanceof LivingEntity living
                ? Mth.lerp(partialTick, living.yBodyRotO, living.yBodyRot) : entity.getYRot()) * Mth.DEG_TO_RAD;
        // Only a player with a left main arm gets side 1; every other entity uses -1, which flips
        // the sideways offset.
        double side = entity instanceof Player p && p.getMainArm() == HumanoidArm.LEFT ? 1 : -1;
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        // (rx, rz) is the forward vector turned a quarter turn, with its sign set by side; at yaw
        // 0 with side -1 this gives forward (0, 1) and sideways (1, 0), so the offset is (0.35,
        // 0.48 of height, 0.35).
        double rx = -fz * side;
        double rz = fx * side;
        return base.add(fx * 0.35 + rx * 0.35, entity.getBbHeight() * 0.48, fz * 0.35 + rz * 0.35);
    }

    public static void render(RenderLevelStageEvent event) {
        // The stage check comes first because this handler is called for every render stage, and
        // the buffer lookup is skipped while nothing is queued.
        if (STRANDS.isEmpty() || event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        double now = ClientClock.now();
        float partial = ClientClock.partialTick();
        Vec3 cam = event.getCamera().position();

        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getBuffers();
        VertexConsumer vc = buffers.getBuffer(ModRenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS));
        TextureAtlasSprite sprite = mc.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(MOCHI_SPRITE);

        Iterator<Strand> it = STRANDS.iterator();
        while (it.hasNext()) {
            Strand s = it.next();
            double age = now - s.start;
            // A strand whose start lies more than 5 clock units after now is also removed, not
            // just an expired one.
            if (age > s.duration || age < -5.0) {
                it.remove();
                continue;
            }
            // Where the hand is *now*, not where it was when the strand spawned.
            Entity entity = mc.level.getEntity(s.entityId);
            // If the holder is not in the level, the strand reaches to 1 block above its own
            // origin.
            Vec3 hand = entity != null ? handPosition(entity, partial) : s.from.add(0.0, 1.0, 0.0);

            // Stretch out to the hand, thin, then snap.
            float t = (float) (age / s.duration);
            float reach = Mth.clamp(t / 0.5F, 0.0F, 1.0F);
            // Quadratic ease-out over the first half of life; at t = 0.25 the linear 0.5 becomes 1
            // - 0.5² = 0.75, and from t = 0.5 on the tip rests on the hand.
            reach = 1.0F - (1.0F - reach) * (1.0F - reach);
            Vec3 tip = s.from.lerp(hand, reach);
            // Width holds at 1 until t = 0.2, then drops linearly to 0.35 at t = 0.7; at t = 0.45
            // it is 0.675.
            float thin = Mth.lerp(Mth.clamp((t - 0.2F) / 0.5F, 0.0F, 1.0F), 1.0F, 0.35F);
            // Zero until t = 0.7, reaching 1 at t = 1.0, so the snap takes the final 30% of life.
            float snap = Mth.clamp((t - 0.7F) / 0.3F, 0.0F, 1.0F);

            // Lit by the level just above the strand's origin.
            int light = LightCoordsUtil.getLightCoords(mc.level,
                    BlockPos.containing(s.from.add(0.0, 0.5, 0.0)));

            pose.pushPose();
            // Vertices are given in world coordinates, so moving by the negated camera position
            // puts them in camera-relative space; push and pop keep this offset local to each
            // strand.
            pose.translate(-cam.x, -cam.y, -cam.z);
            if (snap <= 0.0F) {
                drawStrand(pose, vc, sprite, cam, s.from, tip, s.thickness * thin, 0.0F, 1.0F, light);
            } else {
                // Snap: the strand breaks in the middle and each half retracts toward its end.
                float keep = 0.5F * (1.0F - snap * snap);
                drawStrand(pose, vc, sprite, cam, s.from, tip, s.thickness * thin, 0.0F, keep, light);
                drawStrand(pose, vc, sprite, cam, s.from, tip, s.thickness * thin, 1.0F - keep, 1.0F, light);
            }
            pose.popPose();
        }
    }

    /** A ribbon between {@code a} and {@code b} (as fractions {@code u0..u1}), billboarded
     *  along its span. */
    private static void drawStrand(PoseStack pose, VertexConsumer vc, TextureAtlasSprite sprite,
            Vec3 cam, Vec3 a, Vec3 b, float thickness, float u0, float u1, int light) {
        // Pieces shorter than 1% of the span draw nothing, which also removes both halves at the
        // very end of a snap.
        if (u1 - u0 < 0.01F) return;
        int segments = 14;
        double length = a.distanceTo(b);
        // Sag is 18% of the full a-to-b length, capped at 0.35 blocks, so a 1-block span sags
        // 0.18.
        double sag = Math.min(0.35, length * 0.18);

        Vec3 prev = null;
        Vec3 prevSide = null;
        PoseStack.Pose last = pose.last();
        for (int i = 0; i <= segments; i++) {
            float u = u0 + (u1 - u0) * i / segments;
            // The droop -4·sag·u(1-u) is zero at both ends and equals the full sag at u = 0.5.
            // Because u stays in full-span terms, the two snapped halves lie on the same curve as
            // the whole strand.
            Vec3 p = a.lerp(b, u).add(0.0, -sag * 4.0 * u * (1.0F - u), 0.0);
            // Side direction: span direction crossed with the camera ray, so the ribbon always
            // faces the player.
            Vec3 dir = b.subtract(a).normalize();
            Vec3 toCam = cam.subtract(p).normalize();
            Vec3 side = dir.cross(toCam);
            // When the span points along the camera ray, or a equals b, the cross product is near
            // zero, so the world X axis is used instead.
            if (side.lengthSqr() < 1.0E-6) side = new Vec3(1.0, 0.0, 0.0);
            // Thinner mid-strand, thicker toward the ends.
            double width = thickness * (0.35 + 0.65 * Math.pow(Math.abs(u - 0.5) * 2.0, 1.6));
            side = side.normalize().scale(width);
            // The first point only seeds prev and prevSide; each later point closes one segment,
            // so 14 segments need 15 points.
            if (prev != null) {
                // Each segment repeats the full sprite height from V0 to V1, and its width maps U0
                // at the +side edge, the middle U at the centre line and U1 at the –side edge.
                float v0 = sprite.getV0();
                float v1 = sprite.getV1();
                float u0a = sprite.getU0();
                float u1a = sprite.getU1();
                float um = (u0a + u1a) * 0.5F;
                // Two quads per segment: each edge meets a brighter centre column.
                vertex(vc, last, prev.add(prevSide), u0a, v0, light, 200);
                vertex(vc, last, prev, um, v0, light, 255);
                vertex(vc, last, p, um, v1, light, 255);
                vertex(vc, last, p.add(side), u0a, v1, light, 200);

                vertex(vc, last, prev, um, v0, light, 255);
                vertex(vc, last, prev.subtract(prevSide), u1a, v0, light, 214);
                vertex(vc, last, p.subtract(side), u1a, v1, light, 214);
                vertex(vc, last, p, um, v1, light, 255);
            }
            prev = p;
            prevSide = side;
        }
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, Vec3 p, float u, float v, int light, int shade) {
        // Shade goes into red and green, and blue is 4 lower (never below 0), giving a slight warm
        // tint. The normal is always straight up, whatever the ribbon's direction.
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(shade, shade, Math.max(0, shade - 4), 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    /**
     * start is the ClientClock time at pull, duration is in the same units, and entityId is
     * resolved again every frame so the tip follows the holder.
     */
    private record Strand(Vec3 from, int entityId, double start, int duration, float thickness) {}
}
