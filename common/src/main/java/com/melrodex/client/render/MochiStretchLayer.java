package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.client.fx.StretchEffects;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.RenderStateEntity;
import com.melrodex.platform.client.SubmitBuffers;
import com.melrodex.registry.ModTags;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/** Draws a strand of mochi from the player's mouth to the hand using a stretchy mochi item, thinning and sagging
 *  with the pull of each bite. */
public class MochiStretchLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /** Vertices are already transformed; submit them through an identity pose. */
    private static final PoseStack.Pose IDENTITY = new PoseStack().last();

    public MochiStretchLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override public void submit(PoseStack pose, SubmitNodeCollector collector, int light, AvatarRenderState state, float netHeadYaw, float headPitch) {
        final SubmitBuffers buffers = new SubmitBuffers(collector);
        draw(pose, buffers, light, state, netHeadYaw, headPitch);
        buffers.flush();
    }

    /** The strand, drawn once the item has been in use for at least 4 ticks. */
    private void draw(PoseStack pose, MultiBufferSource buffers, int light, AvatarRenderState state, float netHeadYaw, float headPitch) {
        // Only players get a strand; the pattern also rejects a null entity.
        if (!(RenderStateEntity.entity(state) instanceof AbstractClientPlayer player)) return;
        final float partialTick = RenderStateEntity.partialTick(state);
        if (!player.isUsingItem() || player.isInvisible()) return;
        final ItemStack stack = player.getUseItem();
        if (!stack.is(ModTags.Items.STRETCHY_MOCHI)) return;
        // Adding the partial tick keeps the pulse smooth between ticks.
        final float used = player.getTicksUsingItem() + partialTick;
        if (used < 4) return;   // no strand before the first bite

        final PlayerModel model = this.getParentModel();
        // The offsets are in the head's local space; the result is in the layer's pose space,
        // where the ribbon is built.
        final Vector3f mouth = transform(pose, model.head, 0, -0.1125f, -0.26875f);
        // the hand using the item: main hand on a right-handed player, or off hand on a left-handed one, is the right arm
        final boolean rightHand = (player.getUsedItemHand() == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        final ModelPart arm = rightHand ? model.rightArm : model.leftArm;
        // The X offset is mirrored so the point sits on the same side of either arm.
        final Vector3f hand = transform(pose, arm, rightHand ? -0.0625f : 0.0625f, 0.65625f, -0.15625f);

        // pulse = sin² of used·π/8 repeats every 8 ticks: 1 at used 4, 12, 20 and 0 at 8, 16, so
        // the strand first appears at full pull.
        final float bite = used / 8f;
        final float pull = Mth.sin(bite * (float) Math.PI);
        final float pulse = pull * pull;   // swells with each bite, relaxes between bites
        final Vector3f dir = new Vector3f(hand).sub(mouth);
        final float length = dir.length();
        // With mouth and hand at the same point there is no direction to divide by.
        if (length < 1e-4F) return;
        dir.div(length);
        // At full pull the tip ends 0.12 past the hand, along the mouth-to-hand line.
        final Vector3f tip = new Vector3f(hand).add(new Vector3f(dir).mul(0.12f * pulse));   // the strand reaches past the hand while pulled

        final float thickness = Mth.lerp(pulse, 0.075f, 0.045f);          // thins as it stretches
        final TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(StretchEffects.MOCHI_SPRITE);
        final VertexConsumer vc = buffers.getBuffer(ModRenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS));
        // Sag runs from 0.06 when relaxed to 0.11 at full pull.
        ribbon(vc, sprite, mouth, tip, thickness, 0.06f + 0.05f * pulse, light);
    }

    /** Transforms a point local to a model part through the current pose. */
    private static Vector3f transform(PoseStack pose, ModelPart part, float x, float y, float z) {
        // Push and pop leave the caller's pose as it was after the part's transform.
        pose.pushPose();
        part.translateAndRotate(pose);
        final Vector3f v = pose.last().pose().transformPosition(new Vector3f(x, y, z));
        pose.popPose();
        return v;
    }

    /** Tapered camera-facing ribbon between a and b, sagging quadratically between the ends, thinnest in the middle. */
    static void ribbon(VertexConsumer vc, TextureAtlasSprite sprite, Vector3f a, Vector3f b, float thickness, float sag, int light) {
        // 10 segments means 11 points and 8 vertices per segment, four for each side's quad.
        final int segments = 10;
        Vector3f prev = null, prevSide = null;
        // One direction, taken from the straight line, serves every point and ignores the sag.
        final Vector3f dir = new Vector3f(b).sub(a).normalize();
        for (int i = 0; i <= segments; i++) {
            final float u = (float) i / segments;
            final Vector3f p = new Vector3f(a).lerp(b, u);
            // 4u(1 - u) is 0 at both ends and 1 at u = 0.5, so the middle drops by exactly sag.
            p.y -= sag * 4f * u * (1f - u);
            final Vector3f toCam = new Vector3f(p).negate().normalize();   // camera sits at the origin of camera space
            // Perpendicular to both the strand and the view line, so the ribbon faces the camera.
            final Vector3f side = new Vector3f(dir).cross(toCam);
            // A strand pointing straight at the camera makes the cross product vanish; X is the
            // fallback.
            if (side.lengthSquared() < 1e-8F) side.set(1, 0, 0);
            // The half-width is the full thickness at the ends and 0.4 times it in the middle;
            // with thickness 0.075 the middle half-width is 0.03.
            final float width = thickness * (0.4f + 0.6f * (float) Math.pow(Math.abs(u - 0.5f) * 2, 1.5));
            side.normalize().mul(width);
            // The first point only seeds prev and prevSide.
            if (prev != null) {
                // two quads per segment, one on each side of the center line; the center samples the sprite's middle column
                final float um = (sprite.getU0() + sprite.getU1()) * 0.5f;
                vertex(vc, new Vector3f(prev).add(prevSide), sprite.getU0(), sprite.getV0(), light, 200);   // edge, shaded
                vertex(vc, new Vector3f(prev), um, sprite.getV0(), light, 255);
                vertex(vc, new Vector3f(p), um, sprite.getV1(), light, 255);
                vertex(vc, new Vector3f(p).add(side), sprite.getU0(), sprite.getV1(), light, 200);
                vertex(vc, new Vector3f(prev), um, sprite.getV0(), light, 255);
                vertex(vc, new Vector3f(prev).sub(prevSide), sprite.getU1(), sprite.getV0(), light, 214);
                vertex(vc, new Vector3f(p).sub(side), sprite.getU1(), sprite.getV1(), light, 214);
                vertex(vc, new Vector3f(p), um, sprite.getV1(), light, 255);
            }
            prev = p;
            prevSide = side;
        }
    }

    /** One vertex, gray-shaded by {@code shade} with a slightly lower blue channel. */
    private static void vertex(VertexConsumer vc, Vector3f p, float u, float v, int light, int shade) {
        // The normal is the same for every vertex, so lighting doesn't follow the ribbon's facing.
        vc.addVertex(IDENTITY, p.x, p.y, p.z)
                .setColor(shade, shade, Math.max(0, shade - 5), 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(IDENTITY, 0, 1, 0);
    }
}
