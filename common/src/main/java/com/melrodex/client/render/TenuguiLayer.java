/*
 * Draws a headband over a humanoid entity's head from four model parts baked out of the mesh that
 * createLayer defines. The submit method wraps the collector in SubmitBuffers, has draw emit the
 * geometry, then flushes it. The draw method shows the band only when FukuwaraiClient.tenugui
 * returns a non-negative progress, and uses that value to lower the band onto the head. The part
 * instances belong to the layer rather than to one entity, so the tail rotations are rewritten on
 * every draw.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.MelroDex;
import com.melrodex.client.fukuwarai.FukuwaraiClient;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.RenderStateEntity;
import com.melrodex.platform.client.SubmitBuffers;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * The tenugui headband: a band around the head with a knot and two tails at the back.
 * Whether and how far it is on comes from FukuwaraiClient.
 */
public class TenuguiLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {

    /**
     * Names the mesh built by createLayer; the constructor bakes this location, so it must be
     * registered with that definition.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(MelroDex.id("tenugui"), "main");

    private static final Identifier TEXTURE = MelroDex.id("textures/entity/tenugui.png");

    /** How far above its place the band starts while being put on, in pixels. */
    private static final float FOREHEAD = 1.5f;

    /**
     * All four parts are shared by every entity this layer draws, so any per-entity pose must be
     * set in draw before rendering.
     */
    private final ModelPart band;
    private final ModelPart knot;
    private final ModelPart tailLeft;
    private final ModelPart tailRight;

    public TenuguiLayer(RenderLayerParent<S, M> parent, EntityModelSet models) {
        super(parent);
        ModelPart root = models.bakeLayer(LAYER);
        // These child names must match the names added in createLayer, or the lookup fails.
        this.band = root.getChild("band");
        this.knot = root.getChild("knot");
        this.tailLeft = root.getChild("tail_left");
        this.tailRight = root.getChild("tail_right");
    }

    /**
     * Sizes and offsets are in pixels relative to the head pivot, on a 32 by 32 texture; the band
     * is an 8 by 2 by 8 ring grown by 0.62 on each side, and the tails hang from the back at z
     * 5.4, tilted outward by opposite z rotations.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("band", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4f, -5.6f, -4f, 8f, 2f, 8f, new CubeDeformation(0.62f)),
                PartPose.ZERO);
        root.addOrReplaceChild("knot", CubeListBuilder.create()
                        .texOffs(0, 12).addBox(-1.2f, -6f, 4.5f, 2.4f, 2.4f, 1.4f),
                PartPose.ZERO);
        root.addOrReplaceChild("tail_left", CubeListBuilder.create()
                        .texOffs(10, 12).addBox(-0.6f, 0f, -0.2f, 1.2f, 4.5f, 0.4f),
                PartPose.offsetAndRotation(0.5f, -4.8f, 5.4f, 0.3f, 0f, -0.32f));
        root.addOrReplaceChild("tail_right", CubeListBuilder.create()
                        .texOffs(14, 12).addBox(-0.6f, 0f, -0.2f, 1.2f, 4f, 0.4f),
                PartPose.offsetAndRotation(-0.5f, -4.8f, 5.4f, 0.36f, 0f, 0.26f));
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
                       S state, float yRot, float xRot) {
        SubmitBuffers buffers = new SubmitBuffers(collector);
        draw(poseStack, buffers, packedLight, state, yRot, xRot);
        // Must come after draw so the vertices draw queued reach the collector.
        buffers.flush();
    }

    private void draw(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                      S state, float yRot, float xRot) {
        if (RenderStateEntity.entity(state) instanceof LivingEntity entity) {
            float pt = RenderStateEntity.partialTick(state);
            float ageInTicks = state.ageInTicks;
            // A progress of 1 puts the band in place; at 0 it is raised the full 1.5 pixels, and
            // 0.5 raises it 0.75 pixels, about 0.047 blocks.
            float on = FukuwaraiClient.tenugui(entity, pt);
            if (on < 0f) return;
            if (entity.isInvisible()) return;

            int overlay = LivingEntityRenderer.getOverlayCoords(state, 0f);
            poseStack.pushPose();
            // After this the pose is in head space, so the band turns and tilts with the head.
            getParentModel().getHead().translateAndRotate(poseStack);
            // Slides down onto the head as it is put on.
            poseStack.translate(0f, -FOREHEAD * (1f - on) / 16f, 0f);
            // The tails sway gently with age.
            tailLeft.xRot = 0.30f + Mth.sin(ageInTicks * 0.11f) * 0.06f;
            // Different speeds and phase keep the tails out of step, each swinging 0.06 radians
            // around the rest angles from createLayer.
            tailRight.xRot = 0.36f + Mth.sin(ageInTicks * 0.13f + 1.3f) * 0.06f;

            // One buffer serves all four parts because they share the same texture.
            VertexConsumer vc = buffers.getBuffer(ModRenderTypes.entityCutout(TEXTURE));
            band.render(poseStack, vc, packedLight, overlay);
            knot.render(poseStack, vc, packedLight, overlay);
            tailLeft.render(poseStack, vc, packedLight, overlay);
            tailRight.render(poseStack, vc, packedLight, overlay);
            poseStack.popPose();
        }
    }
}
