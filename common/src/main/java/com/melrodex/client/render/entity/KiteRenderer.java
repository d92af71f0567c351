/*
 * Draws a kite as a textured quad, two ribbon tails and a string to the player holding it. render
 * turns the pose to face the anchor, tilts and sways it by the kite's lift, then draws the body
 * and tails in that rotated frame. The string is drawn after the pose is popped, in unrotated
 * coordinates starting at the kite's origin. handPosition supplies the string's far end, and
 * render skips the string when the kite has no owner.
 */
package com.melrodex.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.kite.KiteEntity;
import com.melrodex.kite.KiteItem;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** The kite: a flat quad facing its flyer, swaying with the wind, with two
 *  waving ribbon tails and a sagging string back to the flyer's hand. */
public class KiteRenderer extends SimpleEntityRenderer<KiteEntity> {

    private static final Identifier KOTOBUKI = MelroDex.id("textures/entity/kite/kite_kotobuki.png");
    private static final Identifier YAKKO = MelroDex.id("textures/entity/kite/kite_yakko.png");
    private static final Identifier TAIL = MelroDex.id("textures/entity/kite/kite_tail.png");

    public KiteRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // No shadow, since the kite flies high above the ground.
        shadowRadius = 0;
    }

    public Identifier getTextureLocation(KiteEntity kite) {
        return kite.design() == KiteEntity.YAKKO ? YAKKO : KOTOBUKI;
    }

    /** Always drawn: the kite and its string reach far outside the entity's
     *  bounding box. */
    @Override
    public boolean shouldRender(KiteEntity kite, Frustum culler, double camX, double camY, double camZ, float partialTick) {
        return true;
    }

    @Override
    protected void render(KiteEntity kite, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        Player owner = kite.owner();
        Vec3 position = kite.getPosition(partialTick);
        // Without an owner the anchor is just a point 4 blocks below, which only sets the facing;
        // no string is drawn.
        Vec3 anchor = owner != null ? handPosition(owner, partialTick) : position.add(0, -4, 0);
        Vec3 toAnchor = anchor.subtract(position);
        double horizontal = Math.sqrt(toAnchor.x * toAnchor.x + toAnchor.z * toAnchor.z);
        // Yaw that points the kite's local +Z toward the anchor.
        float homeYaw = (float) Math.toDegrees(Math.atan2(toAnchor.x, toAnchor.z));
        float t = kite.tickCount + partialTick;
        float lift = kite.lift();
        // Sway grows with lift; the kite leans back more when lift is low.
        float flutter = Mth.sin(t * 0.13f + kite.getId()) * (4f + lift * 7f);
        // Pitch is 30 degrees at lift 0 and 20 at lift 1.
        float pitch = 20f + (1 - lift) * 10f;

        boolean yakko = kite.design() == KiteEntity.YAKKO;
        float w = yakko ? 2.7f : 2.2f, h = yakko ? 2.7f : 2.75f;
        int sky = Math.max(light, 0xB000B0);   // at least block and sky light 11

        pose.pushPose();
        pose.rotate(Axis.YP.rotationDegrees(homeYaw));
        pose.rotate(Axis.XP.rotationDegrees(pitch));
        pose.rotate(Axis.ZP.rotationDegrees(flutter));

        VertexConsumer body = buffers.getBuffer(ModRenderTypes.entityCutout(getTextureLocation(kite)));
        Matrix4f pose4 = pose.last().pose();
        // The body quad is centred on the entity position.
        quad(body, pose, pose4, -w / 2, -h / 2, w / 2, h / 2, sky);

        // Two tails hanging from the lower corners, out of phase with each other.
        VertexConsumer ribbon = buffers.getBuffer(ModRenderTypes.entityCutout(TAIL));
        for (int side = -1; side <= 1; side += 2) {
            // Example: a yakko kite (w 2.7) hangs its tails at x = ±1.09.
            float hang = side * (w / 2 - 0.26f);
            tail(ribbon, pose, hang, -h / 2, t + side * 3.1f, lift, sky);
        }
        pose.popPose();

        if (owner != null) string(pose, buffers, toAnchor, horizontal, lift);
    }

    private static void quad(VertexConsumer vc, PoseStack pose, Matrix4f m, float x0, float y0, float x1, float y1, int light) {
        // V is 1 at the bottom edge and 0 at the top, so the texture sits upright.
        vc.addVertex(m, x0, y0, 0).setColor(255, 255, 255, 255).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 0, 1);
        vc.addVertex(m, x1, y0, 0).setColor(255, 255, 255, 255).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 0, 1);
        vc.addVertex(m, x1, y1, 0).setColor(255, 255, 255, 255).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 0, 1);
        vc.addVertex(m, x0, y1, 0).setColor(255, 255, 255, 255).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 0, 1);
    }

    /** One tail: a ribbon of constant-width quads; each segment sways on a
     *  sine whose amplitude grows down the chain. */
    private static void tail(VertexConsumer vc, PoseStack pose, float hangX, float hangY, float t, float lift, int light) {
        Matrix4f m = pose.last().pose();
        final int n = 16;
        final float seg = 0.36f, width = 0.10f;
        // Each segment starts where the previous one ended, so the ribbon has no gaps.
        Vector3f prev = new Vector3f(hangX, hangY, 0);
        for (int i = 1; i <= n; i++) {
            float u = i / (float) n;
            // The sway grows with u from 0 to 0.18 at the tip, and the -i * 0.7 phase makes the
            // wave travel down the tail.
            float lag = Mth.sin(t * 0.45f - i * 0.7f) * 0.18f * u;
            // More lift streams the tail back rather than down: over 16 segments, lift 0 drops it
            // 4.32 and pulls it back 2.02, while lift 1 drops it 2.30 and pulls it back 4.90.
            Vector3f cur = new Vector3f(hangX + lag,
                    hangY - seg * i * (0.75f - 0.35f * lift),
                    -seg * i * (0.35f + 0.5f * lift) + Mth.cos(t * 0.3f - i) * 0.05f);
            // V runs from 0 at the hanging point to 1 at the tip, one sixteenth per segment.
            float v0 = (i - 1) / (float) n, v1 = u;
            vc.addVertex(m, prev.x - width, prev.y, prev.z).setColor(255, 255, 255, 255).setUv(0, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 0, 1);
            vc.addVertex(m, prev.x + width, prev.y, prev.z).setColor(255, 255, 255, 255).setUv(1, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 0, 1);
            vc.addVertex(m, cur.x + width, cur.y, cur.z).setColor(255, 255, 255, 255).setUv(1, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 0, 1);
            vc.addVertex(m, cur.x - width, cur.y, cur.z).setColor(255, 255, 255, 255).setUv(0, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 0, 1);
            prev = cur;
        }
    }

    /** The line from the kite back to whoever holds it: a parabolic sag
     *  pinned at both ends, smaller when the kite has more lift. */
    private static void string(PoseStack pose, MultiBufferSource buffers, Vec3 toAnchor, double horizontal, float lift) {
        VertexConsumer vc = buffers.getBuffer(RenderTypes.lines());
        float width = ModRenderTypes.lineWidth();
        PoseStack.Pose last = pose.last();
        final int segments = 32;
        double length = toAnchor.length();
        // Example: a 20-block string sags 1.8 at lift 0 and 0.6 at lift 1.
        double slack = length * (0.09 - 0.06 * lift);
        // Starts at the kite's own origin, since the pose is no longer rotated.
        Vec3 prev = Vec3.ZERO;
        for (int i = 1; i <= segments; i++) {
            double u = i / (double) segments;
            // The parabola is zero at both ends and reaches the full slack halfway along.
            double sag = 4 * slack * u * (1 - u);
            Vec3 p = toAnchor.scale(u).add(0, -sag, 0);
            // Each line segment carries its own direction as the normal.
            Vec3 n = p.subtract(prev).normalize();
            vc.addVertex(last, (float) prev.x, (float) prev.y, (float) prev.z).setColor(0xE8, 0xE2, 0xD2, 255).setNormal(last, (float) n.x, (float) n.y, (float) n.z).setLineWidth(width);
            vc.addVertex(last, (float) p.x, (float) p.y, (float) p.z).setColor(0xE8, 0xE2, 0xD2, 255).setNormal(last, (float) n.x, (float) n.y, (float) n.z).setLineWidth(width);
            prev = p;
        }
    }

    /** Where the string meets the flyer: in first person a point on the
     *  camera's near plane beside the view, otherwise a spot in front of and
     *  beside the body at the hand holding the kite. */
    private Vec3 handPosition(Player player, float partialTick) {
        boolean mainHand = player.getMainHandItem().getItem() instanceof KiteItem;
        // 1 means the kite is in the right hand: main hand with a right main arm, or off hand with
        // a left main arm.
        int side = (player.getMainArm() == HumanoidArm.RIGHT) == mainHand ? 1 : -1;
        Minecraft mc = Minecraft.getInstance();
        if (player == mc.player && entityRenderDispatcher.options.getCameraType().isFirstPerson() && mc.getCameraEntity() == player) {
            // Example: an FOV of 70 scales the near-plane point by about 13.7.
            double fovScale = 960d / entityRenderDispatcher.options.fov().get();
            return player.getEyePosition(partialTick).add(entityRenderDispatcher.camera
                    .getNearPlane(entityRenderDispatcher.options.fov().get())
                    .getPointOnPlane(side * 0.525f, -0.1f).scale(fovScale));
        }
        // Uses the interpolated body yaw, so the anchor follows the body, not the head.
        float rad = Mth.lerp(partialTick, player.yBodyRotO, player.yBodyRot) * Mth.DEG_TO_RAD;
        double sx = Mth.sin(rad), sz = Mth.cos(rad);
        double scale = player.getScale();
        // The hand is 0.35 to the side and 0.8 forward, scaled with the player's size.
        double out = side * 0.35 * scale, fwd = 0.8 * scale;
        // Crouching lowers the hand by a further 0.1875.
        double drop = player.isCrouching() ? -0.1875 : 0;
        return player.getEyePosition(partialTick).add(-sz * out - sx * fwd, drop - 0.45 * scale,
                -sx * out + sz * fwd);
    }
}
