/*
 * Builds the mochi usagi's body parts and poses them each frame from the render state and the
 * entity. The ears and the ribbon are children of the head, and every other part hangs off the
 * root. setupAnim sets the head look first, then applies its effects in a fixed order: breathing,
 * hop, ear twitch, ribbon sway, sitting, usu bow or bounce, the completion jump, dizziness and
 * sulking. Most steps add to the values left by earlier ones, so effects stack. Some steps assign
 * a value outright, such as the leg pitch during a bow, and that replaces what the hop set.
 */
package com.melrodex.client.render.entity;

import com.melrodex.MelroDex;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.entity.MochiUsagiEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/**
 * Model of the mochi usagi on a 64x32 texture, with breathing, hopping, sitting, usu pounding,
 * dizzy and sulking animations.
 */
public class MochiUsagiModel extends EntityModel<MochiUsagiRenderer.State> {
    /**
     * The renderer bakes this layer location into the model's root part.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            MelroDex.id("mochi_usagi"), "main");

    private final ModelPart body, head, earLeft, earRight, ribbon,
            legLeft, legRight, footLeft, footRight, tail;

    public MochiUsagiModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        head = root.getChild("head");
        // Ears hang off the head, so the head turn, dizzy sway and the usu bow carry them along.
        earLeft = head.getChild("ear_left");
        earRight = head.getChild("ear_right");
        ribbon = head.getChild("ribbon");
        legLeft = root.getChild("leg_left");
        legRight = root.getChild("leg_right");
        footLeft = root.getChild("foot_left");
        footRight = root.getChild("foot_right");
        tail = root.getChild("tail");
    }

    /**
     * Sizes and offsets are in model pixels with y pointing down, so parts placed near y 22 sit at
     * the feet. Each ear starts tilted back by 0.15 rad and splayed outward by 0.18 rad.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.5F, -3.0F, -3.5F, 7.0F, 6.0F, 7.0F),
                PartPose.offset(0.0F, 19.5F, 1.0F));
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 13).addBox(-3.0F, -5.0F, -4.0F, 6.0F, 5.0F, 5.0F),
                PartPose.offset(0.0F, 17.5F, -1.5F));
        head.addOrReplaceChild("ear_left", CubeListBuilder.create()
                .texOffs(28, 0).addBox(-1.0F, -6.0F, -0.5F, 2.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(-1.6F, -4.5F, -1.5F, -0.15F, 0.0F, -0.18F));
        head.addOrReplaceChild("ear_right", CubeListBuilder.create()
                .texOffs(34, 0).addBox(-1.0F, -6.0F, -0.5F, 2.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(1.6F, -4.5F, -1.5F, -0.15F, 0.0F, 0.18F));
        head.addOrReplaceChild("ribbon", CubeListBuilder.create()
                .texOffs(28, 8).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 1.0F)
                .texOffs(34, 8).addBox(-1.5F, 0.0F, 1.0F, 3.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -3.5F, 1.0F));
        root.addOrReplaceChild("leg_left", CubeListBuilder.create()
                .texOffs(40, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offset(-1.8F, 21.0F, -2.2F));
        root.addOrReplaceChild("leg_right", CubeListBuilder.create()
                .texOffs(40, 5).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offset(1.8F, 21.0F, -2.2F));
        root.addOrReplaceChild("foot_left", CubeListBuilder.create()
                .texOffs(48, 0).addBox(-1.0F, 0.0F, -3.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offset(-2.6F, 22.0F, 3.0F));
        root.addOrReplaceChild("foot_right", CubeListBuilder.create()
                .texOffs(48, 6).addBox(-1.0F, 0.0F, -3.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offset(2.6F, 22.0F, 3.0F));
        root.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(40, 10).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 2.0F),
                PartPose.offset(0.0F, 19.0F, 4.3F));

        // The 64x32 size must match the texture that the texture offsets above were laid out on.
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(MochiUsagiRenderer.State s) {
        // Everything below changes parts relative to their values after this call.
        super.setupAnim(s);
        MochiUsagiEntity e = s.entity;
        float limbSwing = s.walkAnimationPos, limbSwingAmount = s.walkAnimationSpeed;
        float age = s.ageInTicks;
        float headYaw = s.yRot, headPitch = s.xRot;

        // The render state gives the look angles in degrees, and the parts take radians.
        head.yRot = headYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;

        // Idle breathing: a gentle squash and stretch of the body.
        float sq = Mth.sin(age * 0.12F) * 0.025F;
        body.xScale = 1.0F + sq;
        body.zScale = 1.0F + sq;
        body.yScale = 1.0F - sq * 0.6F;

        // Hop: walking becomes a bunny hop.
        if (limbSwingAmount > 0.02F) {
            // abs(sin) keeps the hop upward only. At walk speed 0.5 the factor is min(1, 0.8) =
            // 0.8, so at the peak of the sine the parts rise 2.08 pixels.
            float hop = Math.abs(Mth.sin(limbSwing * 0.85F)) * Math.min(1.0F, limbSwingAmount * 1.6F);
            float rise = hop * 2.6F;
            // Lowering y raises the part, because model y points down.
            for (ModelPart p : new ModelPart[] {body, head, legLeft, legRight, footLeft, footRight, tail})
                p.y -= rise;
            footLeft.xRot = footRight.xRot = hop * 0.9F;
            legLeft.xRot = legRight.xRot = -hop * 0.7F;
            body.xRot = -hop * 0.12F;
            earLeft.xRot -= hop * 0.5F;
            earRight.xRot -= hop * 0.5F;
        }

        // The right ear twitches while the entity's earTwitch is set.
        float twitch = e.earTwitch;
        if (twitch > 0.0F) {
            // sin(twitch * 3π) swings both ways; at twitch 0.5 it gives -1, so the ear rolls by
            // -0.25 rad.
            earRight.zRot += Mth.sin(twitch * Mth.PI * 3.0F) * 0.25F;
        }

        ribbon.zRot = Mth.sin(age * 0.2F) * 0.08F;

        // Sitting: body, head, legs and tail drop a pixel and the ears fold back.
        if (e.isInSittingPose()) {
            // The feet are left out, so they stay on the ground while the rest sinks one pixel.
            for (ModelPart p : new ModelPart[] {body, head, legLeft, legRight, tail}) p.y += 1.0F;
            earLeft.xRot += 0.4F;
            earRight.xRot += 0.4F;
        }

        // Usu animations are timed from the block entity's clientTurnTime and clientCompleteTime
        // on the ClientClock timeline.
        BlockPos usuPos = e.getUsuPos();
        // With no usu position, or with some other block entity there, all usu animation is
        // skipped.
        if (usuPos != null && e.level().getBlockEntity(usuPos) instanceof UsuBlockEntity usu) {
            double sinceTurn = ClientClock.now() - usu.clientTurnTime;
            // The bow lasts 9 clock units after a turn. dip = sin(kπ) rises from 0 to 1 at 4.5
            // units and falls back to 0.
            if (sinceTurn >= 0 && sinceTurn < 9.0) {
                // One full bow per turn of the usu.
                float k = (float) sinceTurn / 9.0F, dip = Mth.sin(k * Mth.PI);
                body.xRot += dip * 0.55F;
                head.xRot += dip * 0.35F;
                head.z -= dip * 1.2F;
                head.y += dip * 1.0F;
                // Both front legs swing down together.
                legLeft.xRot = legRight.xRot = -1.3F * dip;
                legLeft.z -= dip * 1.5F;
                legRight.z -= dip * 1.5F;
                legLeft.y -= dip * 1.2F;
                legRight.y -= dip * 1.2F;
                earLeft.xRot += dip * 0.6F;
                earRight.xRot += dip * 0.6F;
            } else if (usu.isActive()) {
                // While the usu is active, bounce gently in time with the age ticks.
                float rise = Math.abs(Mth.sin(age * 0.45F)) * 0.6F;
                body.y -= rise;
                head.y -= rise;
            }
            // After completion: one jump with a full spin.
            double sinceComplete = ClientClock.now() - usu.clientCompleteTime;
            // The jump is timed on its own, so it can stack on a bow or a bounce. Over 14 units
            // the height is 5 * sin(kπ), peaking at 5 pixels at 7 units.
            if (sinceComplete >= 0 && sinceComplete < 14.0) {
                float k = (float) sinceComplete / 14.0F;
                float jump = Mth.sin(k * Mth.PI) * 5.0F;
                for (ModelPart p : new ModelPart[] {body, head, legLeft, legRight, footLeft, footRight, tail})
                    p.y -= jump;
                // Turning the root spins the whole model, children included. yRot goes from 0 to
                // 2π across the window, so at 7 units it is π.
                root.yRot = k * Mth.TWO_PI;
            }
        }

        // Dizzy: head wobbles and ears splay, fading out over the last 20 ticks.
        int dizzy = e.getDizzyTicks();
        if (dizzy > 0) {
            // d stays 1 while 20 or more ticks remain and then falls linearly; with 10 ticks left
            // every dizzy offset is halved.
            float d = Math.min(1.0F, dizzy / 20.0F);
            head.zRot += Mth.sin(age * 0.9F) * 0.35F * d;
            head.xRot += 0.2F * d;
            earLeft.zRot -= 0.8F * d;
            earRight.zRot += 0.8F * d;
        }

        // Sulking: head and ears droop.
        if (e.isSulking()) {
            // Sulking is applied last and adds on top of any earlier head and ear pose.
            head.xRot += 0.4F;
            earLeft.xRot += 1.0F;
            earRight.xRot += 1.0F;
        }
    }
}
