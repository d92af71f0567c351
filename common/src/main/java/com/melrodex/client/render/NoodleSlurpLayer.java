/*
 * Draws three noodle strands for a player who has used an item tagged as slurpy noodles for at
 * least 3 ticks. Each strand runs from the mouth to a tip that travels from the bowl up toward the
 * mouth. submit wraps the collector in a SubmitBuffers adapter, draw does every check and all the
 * geometry through the MultiBufferSource interface, and transform maps points from a model part's
 * local space into the pose stack's current space. The strand motion repeats every 7 ticks of use.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.MelroDex;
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
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Player layer: while a player eats slurpy noodles, draws a few noodle strands
 * stretching from the bowl in the holding hand up to the mouth, whipping around
 * as the noodles get shorter.
 */
public class NoodleSlurpLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * This sprite is looked up in the blocks atlas on every draw, and the buffer below binds that
     * same atlas, so the texture has to be stitched there.
     */
    public static final Identifier NOODLE_SPRITE = MelroDex.id("block/soba_noodle");

    public NoodleSlurpLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light,
            AvatarRenderState state, float netHeadYaw, float headPitch) {
        // draw only sees the MultiBufferSource view, and the adapter is flushed once after draw
        // returns, including after any of its early returns.
        SubmitBuffers buffers = new SubmitBuffers(collector);
        draw(poseStack, buffers, light, state, netHeadYaw, headPitch);
        buffers.flush();
    }

    private void draw(PoseStack poseStack, MultiBufferSource buffers, int light,
            AvatarRenderState state, float netHeadYaw, float headPitch) {
        if (!(RenderStateEntity.entity(state) instanceof AbstractClientPlayer player)) return;

        float partialTick = RenderStateEntity.partialTick(state);
            if (!(player.isUsingItem() && !player.isInvisible())) return;
            ItemStack activeStack = player.getUseItem();
            if (!activeStack.is(ModTags.Items.SLURPY_NOODLES)) return;
            // Adding partialTick makes the value fractional between ticks, so the strands move
            // smoothly; during the first 3 ticks of use nothing is drawn.
            float slurpProgress = player.getTicksUsingItem() + partialTick;
            if (slurpProgress < 3f) return;

            PlayerModel model = getParentModel();

            // Mouth: just in front of the face, a little above the neck pivot.
            Vector3f mouth = transform(poseStack, model.head, 0f, -0.1f, -1f / 16f * 4.3f);
            // Bowl: near the hand of the arm holding the item.
            boolean rightHand = (player.getUsedItemHand() == InteractionHand.MAIN_HAND)
                    == (player.getMainArm() == HumanoidArm.RIGHT);
            // rightHand is true when a right-handed player uses the main hand, or a left-handed
            // player uses the off hand.
            ModelPart armPart = rightHand ? model.rightArm : model.leftArm;
            // The x offset flips sign per side, so the bowl point sits mirrored on either hand.
            Vector3f bowl = transform(poseStack, armPart, (rightHand ? -1f : 1f) / 16f * 1f, 0.625f, -1f / 16f * 3f);

            TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(NOODLE_SPRITE);
            VertexConsumer vc = buffers.getBuffer(ModRenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS));

            // Three parallel noodle strands drawn up toward the mouth.
            float draw = (slurpProgress % 7f) / 7f;
            draw = draw * draw; // eases in over each 7-tick slurp cycle
            for (int i = 0; i < 3; i++) {
                // Strands i = 0, 1, 2 get laneX values of -0.03, 0 and 0.03, which spreads them
                // side by side.
                float laneX = (i - 1) * 0.03f;
                Vector3f bowlPos = new Vector3f(bowl).add(laneX, 0.01f * i, laneX * 0.6f);
                Vector3f mouthPos = new Vector3f(mouth).add(laneX * 0.4f, 0f, 0f);
                // The tip moves from the bowl toward the mouth. For example, slurpProgress 10.5
                // gives draw = (3.5/7)² = 0.25, so strand 2 lerps 0.25 × 0.95 ≈ 0.24 of the way.
                // The clamp caps the factor at 0.92, so the tip never reaches the mouth.
                Vector3f tipPos = new Vector3f(bowlPos).lerp(mouthPos, Mth.clamp(draw * (0.85f + i * 0.05f), 0f, 0.92f));
                // Each strand gets its own phase offset, and the sideways wobble shrinks as draw
                // rises toward 1.
                float whip = Mth.sin((slurpProgress + i * 2.3f) * 1.7f) * 0.03f * (1f - draw);
                tipPos.add(whip, 0f, -whip);
                MochiStretchLayer.ribbon(vc, sprite, mouthPos, tipPos, 0.022f, 0.06f * (1f - draw), light);
            }
    }

    /**
     * The push and pop around the part's own transform leave the stack as it was. The returned
     * point is in the stack's space from before the push.
     */
    private static Vector3f transform(PoseStack poseStack, ModelPart part, float x, float y, float z) {
        poseStack.pushPose();
        part.translateAndRotate(poseStack);
        Vector3f out = poseStack.last().pose().transformPosition(new Vector3f(x, y, z));
        poseStack.popPose();
        return out;
    }
}
