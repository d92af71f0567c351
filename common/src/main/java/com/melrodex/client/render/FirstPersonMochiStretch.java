package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fx.StretchEffects;
import com.melrodex.platform.client.ItemDraw;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.event.RenderHandEvent;
import com.melrodex.registry.ModTags;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

/** Draws the held mochi and a stretched strand to the mouth in first person while eating. */
public final class FirstPersonMochiStretch {
    /**
     * Strand vertices are already in view space, so they are emitted with an identity pose and
     * normal.
     */
    private static final PoseStack.Pose IDENTITY = new PoseStack().last();
    /**
     * Length of one chew cycle in ticks.
     */
    private static final float CYCLE = 8f;

    // Where the strand meets the mouth, in pose space before the hand transform.
    private static final Vector3f MOUTH = new Vector3f(0.0f, -0.40f, -0.44f);
    private static final float PULL_SIDE = 0.42f;
    private static final float PULL_UP = 0.16f;
    private static final float PULL_AWAY = -0.10f;

    // Model-space corner of the held item that anchors the strand.
    private static final float EDGE_X = 0.3f;
    private static final float EDGE_Y = 0.3f;

    private FirstPersonMochiStretch() {}

    public static void onRenderHand(RenderHandEvent event) {
        var mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || player.isScoping() || !player.isUsingItem()
                || player.getUsedItemHand() != event.getHand()) return;

        ItemStack stack = event.getItemStack();
        if (!stack.is(ModTags.Items.STRETCHY_MOCHI)) return;
        // Bowl-served mochi is left to the normal hand render.
        if (stack.getItem().getCraftingRemainder() != null
                && stack.getItem().getCraftingRemainder().is(Items.BOWL)) return;

        int ticksLeft = player.getUseItemRemainingTicks();
        if (ticksLeft <= 0) return;

        // Cancels the normal hand render only after every early return, so the item is never left
        // undrawn.
        event.setCanceled(true);

        HumanoidArm arm = event.getHand() == InteractionHand.MAIN_HAND
                ? player.getMainArm() : player.getMainArm().getOpposite();
        boolean rightArm = arm == HumanoidArm.RIGHT;
        int side = rightArm ? 1 : -1;

        int total = stack.getUseDuration(player);
        // Example: ticksLeft 32, partial 0.5, total 32 gives remaining 32.5 and elapsed -0.5. The
        // clamp below covers remaining exceeding total.
        float remaining = ticksLeft - event.getPartialTick() + 1f;
        float elapsed = total - remaining;
        float progress = Mth.clamp(remaining / total, 0f, 1f);
        // Stays near 1 for most of the use and drops to 0 only at the very end.
        float packed = 1f - (float) Math.pow(progress, 27);
        // Fades to 0 over the last 4 ticks.
        float fade = Mth.clamp((remaining - 1f) / 4f, 0f, 1f);
        // Each factor lies in [0, 1], so pull does too. At progress 0.9, packed is about 0.94; at
        // progress 1 it is 0.
        float pull = pullAt(elapsed) * packed * fade;

        PoseStack pose = event.getPoseStack();
        // Taken before pushPose, so the mouth ignores the pull and arm transforms that follow.
        Vector3f mouth = pose.last().pose().transformPosition(new Vector3f(MOUTH));

        pose.pushPose();
        // Pull offset, then the eating arm pose.
        pose.translate(side * PULL_SIDE * pull, PULL_UP * pull, PULL_AWAY * pull);
        // side mirrors X offsets and Y/Z rotations for the left arm.
        pose.translate(side * 0.6f * packed, -0.5f * packed, 0f);
        pose.rotate(Axis.YP.rotationDegrees(side * packed * 90f));
        pose.rotate(Axis.XP.rotationDegrees(packed * 10f));
        pose.rotate(Axis.ZP.rotationDegrees(side * packed * 30f));
        pose.translate(side * 0.56f, -0.52f + event.getEquipProgress() * -0.6f, -0.72f);
        pose.rotate(Axis.ZP.rotationDegrees(side * -9f * pull));

        ItemDisplayContext ctx = rightArm
                ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        // Uses the fully posed stack before drawing. edgePoint pushes and pops, so the pose is
        // unchanged.
        Vector3f edge = edgePoint(mc, player, stack, ctx, !rightArm, pose);

        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        ItemDraw.render(player, stack, ctx, pose, buffers, player.level(), light,
                OverlayTexture.NO_OVERLAY, player.getId() + ctx.ordinal());
        // Popped before the gravity direction is computed, so it shares the mouth's pose space.
        pose.popPose();

        // A slack strand is not drawn.
        if (pull <= 0.03f) return;

        // Gravity direction in view space, undoing the camera pitch.
        float pitch = event.getInterpolatedPitch() * Mth.DEG_TO_RAD;
        // transformDirection ignores translation, so only the rotation applies.
        Vector3f down = pose.last().pose()
                .transformDirection(new Vector3f(0f, -Mth.cos(pitch), -Mth.sin(pitch)));

        // Thins as it stretches: 0.070 at pull 0, 0.055 at 0.5, 0.040 at 1.
        float w = Mth.lerp(pull, 0.070f, 0.040f);
        float sag = 0.070f * pull;
        // Slight sideways wobble over time.
        float jiggle = 0.012f * pull * Mth.sin(ClientClock.loop() * 1.2f);

        var sprite = mc.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(StretchEffects.MOCHI_SPRITE);
        // The strand starts at the mouth and ends at the item edge, so the thick far end sits on
        // the item.
        strand(buffers.getBuffer(ModRenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS)),
                sprite, mouth, edge, down, w, sag, jiggle, light);
    }

    /** Pull strength over one chew cycle: rises to full at 70 % of the cycle, then falls back to 0. */
    static float pullAt(float elapsed) {
        // The double modulo keeps t in [0, 1) for negative elapsed. Example: elapsed -0.5 gives t
        // = 7.5 / 8 = 0.9375.
        float t = ((elapsed % CYCLE) + CYCLE) % CYCLE / CYCLE;
        if (t < 0.70f) {
            // Eased rise: t 0 gives 0, t 0.35 gives 0.75, t 0.70 gives 1.
            float r = 1f - t / 0.70f;
            return 1f - r * r; // rise
        }
        // Falls back to 0 as t nears 1. Example: t 0.85 gives 0.75.
        float r = (t - 0.70f) / 0.30f;
        return 1f - r * r; // fall
    }

    /** A corner of the held item's model in pose space, moved 0.03 toward the origin. */
    private static Vector3f edgePoint(
            Minecraft mc, LocalPlayer player, ItemStack stack,
            ItemDisplayContext ctx, boolean leftHand, PoseStack pose) {
        pose.pushPose();
        ItemStackRenderState renderState = new ItemStackRenderState();
        mc.getItemModelResolver().updateForTopItem(renderState, stack, ctx, player.level(), player, player.getId());
        if (renderState.isEmpty()) {
            pose.translate(-0.5f, -0.5f, -0.5f); // no layer: fall back to centring the unit cube
        } else {
            // Applies the first layer's display transform, mirrored for the left hand.
            renderState.firstLayer().itemTransform.apply(leftHand, pose.last());
        }
        // z 0.5 is halfway through the model's depth.
        Vector3f edge = pose.last().pose().transformPosition(new Vector3f(EDGE_X, EDGE_Y, 0.5f));
        pose.popPose();
        // Pulls the point 0.03 toward the camera at the origin.
        return edge.sub(new Vector3f(edge).normalize().mul(0.03f));
    }

    /**
     * Two-sided ribbon from start to end, bowed along down by sag; narrowest in the middle and
     * widening toward both ends, most at the far end.
     */
    private static void strand(
            VertexConsumer buf, TextureAtlasSprite sprite, Vector3f start, Vector3f end,
            Vector3f down, float baseWidth, float sag, float jiggle, int light) {
        // 17 points make 16 segments, each drawn as two quads.
        int slices = 16;
        Vector3f axis = new Vector3f(end).sub(start);
        // Start and end closer than 0.001 draw nothing.
        if (axis.lengthSquared() < 1.0e-6f) return;
        axis.normalize();

        Vector3f lastMid = null, lastSide = null;
        // Centre U. Each half maps the texture from the centre line out to one sprite edge.
        float um = (sprite.getU0() + sprite.getU1()) * 0.5f;

        for (int i = 0; i <= slices; i++) {
            float t = i / (float) slices;
            // Parabola that is 0 at both ends and 1 at t = 0.5.
            float drape = 4f * t * (1f - t);

            Vector3f point = new Vector3f(start).lerp(end, t)
                    .add(new Vector3f(down).mul(sag * drape));

            // Width axis is perpendicular to both the strand and the view ray to the point.
            Vector3f side = new Vector3f(axis).cross(new Vector3f(point).negate().normalize());
            // Used when the view ray runs along the strand and the cross product vanishes.
            if (side.lengthSquared() < 1e-8f) side.set(1f, 0f, 0f);
            side.normalize();
            point.add(new Vector3f(side).mul(jiggle * drape));

            // Thickens sharply near the far end.
            float pinch = (float) Math.pow(t, 6);
            // Half width times baseWidth: 0.70 at t 0, about 0.285 at t 0.5, 1.25 at t 1.
            float hw = baseWidth * (0.28f + 0.42f * (float) Math.pow(Math.abs(2f * t - 1f), 2)
                    + 0.55f * pinch);
            side.mul(hw);

            if (lastMid != null) {
                // First half spans from the centre line out along +side. It is full brightness in
                // the middle and darker at the outer edge.
                vertex(buf, new Vector3f(lastMid).add(lastSide), sprite.getU0(), sprite.getV0(), light, 214);
                vertex(buf, lastMid, um, sprite.getV0(), light, 255);
                vertex(buf, point, um, sprite.getV1(), light, 255);
                vertex(buf, new Vector3f(point).add(side), sprite.getU0(), sprite.getV1(), light, 214);

                // Second half spans out along -side, with a slightly different edge shade.
                vertex(buf, lastMid, um, sprite.getV0(), light, 255);
                vertex(buf, new Vector3f(lastMid).sub(lastSide), sprite.getU1(), sprite.getV0(), light, 224);
                vertex(buf, new Vector3f(point).sub(side), sprite.getU1(), sprite.getV1(), light, 224);
                vertex(buf, point, um, sprite.getV1(), light, 255);
            }
            // The first iteration only records the point, since a segment needs two points.
            lastMid = point;
            lastSide = side;
        }
    }

    private static void vertex(
            VertexConsumer buf, Vector3f p, float u, float v, int light, int bright) {
        // Blue is 6 lower for a warm tint, floored at 0.
        buf.addVertex(IDENTITY, p.x, p.y, p.z)
                .setColor(bright, bright, Math.max(0, bright - 6), 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(IDENTITY, 0f, 0f, 1f);
    }
}
