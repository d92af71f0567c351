/*
 * Draws a daruma otoshi tower: each of five discs and the head is placed by a pose array the block
 * entity computes per part, so resting, tilting and flying pieces all share one path. The head
 * picks one of five face models from the tower's state and eases its yaw towards the camera,
 * keeping that yaw in a weak map between frames. While the local player holds the kozuchi and
 * targets the tower, a translucent mark shows where the strike would land. The render box grows
 * while any piece is in flight.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.daruma.DarumaOtoshi;
import com.melrodex.daruma.DarumaOtoshiBlock;
import com.melrodex.daruma.DarumaOtoshiBlockEntity;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SimpleBlockEntityRenderer;
import com.melrodex.platform.client.StandaloneModels;
import com.melrodex.registry.ModItems;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Five discs and a head, from the tower's own pose array. */
public class DarumaOtoshiRenderer extends SimpleBlockEntityRenderer<DarumaOtoshiBlockEntity> {
    public static final List<StandaloneModels.Key> DISCS = List.of(
            disc(0), disc(1), disc(2), disc(3), disc(4));
    /**
     * Order matters: face() returns an index into this list, and HEADS is built in the same order.
     */
    public static final List<String> FACES = List.of("calm", "nervous", "dizzy", "proud", "angry");
    public static final List<StandaloneModels.Key> HEADS = FACES.stream()
            .map(name -> StandaloneModels.of(MelroDex.id("block/daruma_otoshi_head_" + name)))
            .toList();
    private static final Identifier AIM = MelroDex.id("textures/misc/daruma_aim.png");
    /** The head keeps its last look at the camera between frames. */
    private static final Map<DarumaOtoshiBlockEntity, float[]> GAZE = new WeakHashMap<>();

    public DarumaOtoshiRenderer(BlockEntityRendererProvider.Context context) {
    }

    private static StandaloneModels.Key disc(int level) {
        return StandaloneModels.of(MelroDex.id("block/daruma_otoshi_disc_" + level));
    }

    @Override
    public void render(
            DarumaOtoshiBlockEntity tower,
            float partial,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay,
            Vec3 camera
    ) {
        Level level = tower.getLevel();
        if (level == null) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        long now = level.getGameTime();
        BlockPos origin = tower.getBlockPos();
        VertexConsumer vc = buffers.getBuffer(RenderTypes.entityCutoutCull(TextureAtlas.LOCATION_BLOCKS));

        // Disc indices run from 0 up to HEAD, which is the last part, so the loop covers every
        // disc and the head once.
        for (int part = 0; part <= DarumaOtoshi.HEAD; part++) {
            float[] p = tower.pose(part, now, partial);
            // A positive p[4] marks a piece leaving the tower; such pieces are drawn even when
            // levelOf says they are no longer stacked.
            boolean leaving = p[4] > 0;
            if (!leaving && tower.levelOf(part) < 0) {
                continue;
            }
            // A flying piece can be far from the block, so its light is sampled at its own
            // position (p in sixteenths of a block) rather than using the block's light.
            int lit = leaving
                    ? LightCoordsUtil.getLightCoords(level, BlockPos.containing(
                            origin.getX() + p[0] / 16, origin.getY() + p[1] / 16, origin.getZ() + p[2] / 16))
                    : light;

            float yaw = p[5];
            if (part == DarumaOtoshi.HEAD) {
                yaw += gaze(tower, client, p, partial, leaving); // the head turns towards the camera
            } else {
                // For example disc 2 gains 74° on top of its pose yaw.
                yaw += part * 37; // each disc turned a little further — a stack, not a pillar
            }

            pose.pushPose();
            pose.translate(p[0] / 16, p[1] / 16, p[2] / 16);
            // Turns to p[6], tilts p[3] degrees about X, and turns back, which tips the piece by
            // p[3] towards the heading p[6] without changing its own yaw.
            if (p[3] != 0) {
                pose.rotate(Axis.YP.rotationDegrees(p[6]));
                pose.rotate(Axis.XP.rotationDegrees(p[3]));
                pose.rotate(Axis.YP.rotationDegrees(-p[6]));
            }
            // Rocking comes after the tilt and before the yaw, so it sways the head within the
            // tilted frame.
            if (part == DarumaOtoshi.HEAD && !leaving) {
                headBob(tower, pose, now, partial); // rocks once unease is high
            }
            pose.rotate(Axis.YP.rotationDegrees(yaw));
            // Centres the model on the pose point: half a block on x and z, and height/32 (half
            // the height, given in sixteenths) vertically.
            pose.translate(-0.5, -DarumaOtoshi.height(part) / 32.0f, -0.5);

            BlockStateModel model = StandaloneModels.get(part == DarumaOtoshi.HEAD ? HEADS.get(face(tower, now)) : DISCS.get(part));
            StandaloneModels.renderModel(pose.last(), vc, model, 1, 1, 1, lit, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }

        aimMark(tower, client, pose, buffers, partial);
    }

    /**
     * Checks run in priority order: toppled, then 30 ticks after a bonk, then cleared, then unease
     * above 0.45 or a wobble within 20 ticks, else calm.
     */
    private static int face(DarumaOtoshiBlockEntity tower, long now) {
        if (tower.toppled()) return 2;
        if (now - tower.bonkAt < 30) return 4;
        if (tower.cleared()) return 3;
        if (tower.unease() > 0.45f || now - tower.wobbleAt() < 20) return 1;
        return 0;
    }

    /** Rocks the head side to side once unease passes 0.6. */
    private static void headBob(DarumaOtoshiBlockEntity tower, PoseStack pose, long now, float partial) {
        float unease = tower.unease();
        if (unease > 0.6f) {
            float t = now + partial;
            // Amplitude grows with unease past 0.6: at 0.8 the head swings ±1.8° on a sine of game
            // time.
            pose.rotate(Axis.ZP.rotationDegrees(Mth.sin(t * 2.1f) * (unease - 0.6f) * 9));
        }
    }

    /** The yaw the head looks at right now, eased towards the camera a fraction each frame. */
    private static float gaze(
            DarumaOtoshiBlockEntity tower, Minecraft client, float[] p, float partial, boolean leaving
    ) {
        // A new head starts at the block's facing plus 180°.
        float[] keep = GAZE.computeIfAbsent(tower, t -> new float[] {
                t.getBlockState().getValue(DarumaOtoshiBlock.FACING).toYRot() + 180.0f});
        // A leaving head keeps the yaw it had, so it does not keep tracking while flying off.
        if (leaving || client.player == null) {
            return keep[0];
        }
        BlockPos at = tower.getBlockPos();
        Vec3 eye = client.gameRenderer.mainCamera().position();
        double dx = eye.x - (at.getX() + p[0] / 16);
        double dz = eye.z - (at.getZ() + p[2] / 16);
        // Only turns when the camera is between 0.2 and 24 blocks away horizontally; closer the
        // angle jumps, farther it stays put.
        if (dx * dx + dz * dz > 0.04 && dx * dx + dz * dz < 24.0 * 24.0) {
            float target = (float) Math.toDegrees(Math.atan2(-dx, -dz));
            // wrapDegrees takes the shorter way round; with one real tick elapsed the head closes
            // 8% of the gap, and the factor is capped at 1 so a long frame snaps but never
            // overshoots.
            keep[0] += Mth.wrapDegrees(target - keep[0]) * Math.min(1, client.getDeltaTracker().getRealtimeDeltaTicks() * 0.08f);
        }
        return keep[0];
    }

    /**
     * Marks where the kozuchi would strike: the colour follows the hit angle,
     * the size and pulse follow the swing charge.
     */
    private static void aimMark(
            DarumaOtoshiBlockEntity tower,
            Minecraft client,
            PoseStack pose,
            MultiBufferSource buffers,
            float partial
    ) {
        // Only shown to a player holding the kozuchi, and never on a toppled tower.
        if (client.player == null || !client.player.getMainHandItem().is(ModItems.KOZUCHI.get()) || tower.toppled()) {
            return;
        }
        // The crosshair must rest on this tower's block; other block hits and entity hits show
        // nothing.
        if (!(client.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK
                || !hit.getBlockPos().equals(tower.getBlockPos())) {
            return;
        }
        Vec3 eye = client.player.getEyePosition(partial);
        Vec3 look = client.player.getViewVector(partial);
        // pick works in sixteenths relative to the block's lower corner, so the eye is shifted and
        // scaled to match.
        Vec3 local = eye.subtract(Vec3.atLowerCornerOf(tower.getBlockPos())).scale(16);
        var aim = DarumaOtoshi.pick(tower, local.x, local.y, local.z, look.x, look.y, look.z, 96);
        // Needs a side hit on a stacked disc or on the head; top or bottom hits and pieces out of
        // the tower get no mark.
        if (aim == null || !aim.side() || aim.level() < 0 && !aim.head()) {
            return;
        }
        // Piece centre in sixteenths: 8 is the block's middle plus the piece's own offset.
        float cx = aim.head() ? 8 + tower.headX() : 8 + tower.x(aim.level());
        float cz = aim.head() ? 8 + tower.headZ() : 8 + tower.z(aim.level());
        // Horizontal direction from the piece's centre to the hit point, normalised below so the
        // mark faces outward along it.
        float tx = (float) (aim.x() - cx);
        float tz = (float) (aim.z() - cz);
        float n = Mth.sqrt(tx * tx + tz * tz);
        if (n < 0.001f) {
            return; // hit the very centre — no direction to face
        }
        tx /= n;
        tz /= n;
        float beta = Math.abs(aim.beta());
        // Three tints for low, middle and high hit angles by magnitude of beta.
        int tint = beta < 0.35f ? 0xFFD54A : beta < 0.65f ? 0xFFFFFF : 0xFF5A48;
        float swing = client.player.getAttackStrengthScale(partial);
        float pulse = client.level == null ? partial : ClientClock.loop(client.level.getGameTime(), partial);
        // A full charge pulses alpha between 0.6 and 1.0; a partial one fades in, e.g. swing 0.5
        // gives 0.5, or 127 once scaled.
        float alpha = swing >= 1 ? 0.8f + 0.2f * Mth.sin(pulse * 0.6f) : 0.3f + 0.4f * swing;
        // Half-size grows from 1.2 to 1.9 sixteenths as the swing charges.
        float r = (1.2f + 0.7f * swing) / 16;
        // Pushed 0.12 sixteenths outward along the hit direction so the quad sits just off the
        // surface.
        float sx = (float) (aim.x() + tx * 0.12) / 16;
        float sy = (float) aim.y() / 16;
        float sz = (float) (aim.z() + tz * 0.12) / 16;
        // Perpendicular to the hit direction in the horizontal plane, so the quad is upright, 2r
        // wide and 2r tall, facing outward.
        float px = -tz * r;
        float pz = tx * r;
        VertexConsumer vc = buffers.getBuffer(RenderTypes.entityTranslucentEmissive(AIM));
        Matrix4f pose4 = pose.last().pose();
        int red = tint >> 16 & 0xff;
        int green = tint >> 8 & 0xff;
        int blue = tint & 0xff;
        int a = (int) (Mth.clamp(alpha, 0, 1) * 255);
        vertex(vc, pose, pose4, sx - px, sy - r, sz - pz, 0, 1, red, green, blue, a, tx, tz);
        vertex(vc, pose, pose4, sx + px, sy - r, sz + pz, 1, 1, red, green, blue, a, tx, tz);
        vertex(vc, pose, pose4, sx + px, sy + r, sz + pz, 1, 0, red, green, blue, a, tx, tz);
        vertex(vc, pose, pose4, sx - px, sy + r, sz - pz, 0, 0, red, green, blue, a, tx, tz);
    }

    private static void vertex(
            VertexConsumer vc, PoseStack pose, Matrix4f m, float x, float y, float z, float u, float v,
            int r, int g, int b, int a, float nx, float nz
    ) {
        // Full-bright light keeps the mark equally visible whatever the block light.
        vc.addVertex(m, x, y, z).setColor(r, g, b, a).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightCoordsUtil.FULL_BRIGHT).setNormal(pose.last(), nx, 0, nz);
    }

    public AABB getRenderBoundingBox(DarumaOtoshiBlockEntity tower) {
        // A quarter-block margin around the block covers a resting or tilting tower.
        var box = new AABB(tower.getBlockPos()).inflate(0.25);
        // While any piece is in flight the box grows by another 12 blocks each way so flying
        // pieces are not culled.
        return tower.flights().isEmpty() ? box : box.inflate(12); // pieces in flight may travel far
    }
}
