/*
 * Draws the koma item in the GUI, on the ground, in item frames and in hands, including a flip, a
 * tremble, a spin and a cord that winds onto the shaft. The static hooks record which living
 * entity is being drawn, so a third-person hand render knows its holder. applyForgeHandTransform
 * sets a one-shot flag and holder that the next first-person renderByItem uses and then clears.
 * The wind amount from KomaItem drives the hand offset, the flip angle, the tremble and the length
 * of the cord coil. The KomaSpin state from the stack sets the Y rotation and the texture blur
 * level.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.koma.KomaTextures;
import com.melrodex.koma.KomaItem;
import com.melrodex.koma.KomaShape;
import com.melrodex.koma.KomaSpin;
import com.melrodex.platform.client.CustomItemRenderer;
import com.melrodex.platform.client.IClientItemExtensions;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.event.RenderLivingEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class KomaItemRenderer extends CustomItemRenderer implements IClientItemExtensions {

    /**
     * Texture for the cord quads built in coils, drawn with the same entityCutout render type as
     * the body.
     */
    private static final Identifier CORD = MelroDex.id("textures/entity/koma_cord.png");
    /**
     * Number of cord turns at full wind; coils scales this by the wind, so wind 0.5 gives 3 turns.
     */
    private static final float TURNS = 6.0f;

    /** Entity being rendered right now (set by RenderLivingEvent.Pre, cleared by Post), used as
     *  the holder for third-person item rendering. */
    @Nullable private static LivingEntity rendering;

    /**
     * The field is static, so it is shared by every instance; it holds an entity only between a
     * Pre and its Post event.
     */
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) { rendering = event.getEntity(); }
    public static void afterRenderLiving(RenderLivingEvent.Post<?, ?> event) { rendering = null; }

    /** Set by {@link #applyForgeHandTransform} so the following first-person render knows its holder. */
    private boolean firstPerson;
    /**
     * Read only while firstPerson is still set; otherwise it may refer to a player from an earlier
     * frame.
     */
    @Nullable private LivingEntity firstPersonHolder;

    @Override
    public CustomItemRenderer getCustomRenderer() {
        return this;
    }

    @Override
    public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm,
                                           ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
        // The sign mirrors the sideways offset, so the left arm moves toward the centre from the
        // other side.
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        // While winding, the hand moves toward the centre, up and closer to the eye.
        float wind = KomaItem.wind(player, stack, partialTick);
        // b reaches 1 once wind is 0.25. For example, wind 0.125 gives t 0.5 and ease 0.5, so the
        // right hand's x offset becomes 0.5 - 0.08 = 0.42.
        float b = ease(Math.min(1.0f, wind * 4.0f));
        pose.translate(side * (0.5f - 0.16f * b), -0.52f + equipProcess * -0.6f + 0.10f * b, -0.75f + 0.05f * b);
        // sin peaks at swingProcess 0.5, so the swing tilts the item forward by up to 30 degrees
        // and then back.
        if (swingProcess > 0.0f) {
            float f = Mth.sin(swingProcess * (float) Math.PI);
            pose.rotate(Axis.XP.rotationDegrees(-f * 30.0f));
        }
        firstPerson = true;
        firstPersonHolder = player;
        return true;
    }

    /**
     * The stack is compared by reference, so only the exact stack being used gets the charging
     * pose.
     */
    @Override
    @Nullable
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        // Crossbow charging stance while the koma is being wound.
        return entity.isUsingItem() && entity.getUseItem() == stack
                ? HumanoidModel.ArmPose.CROSSBOW_CHARGE
                : HumanoidModel.ArmPose.ITEM;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                             PoseStack poseStack, MultiBufferSource buffer,
                             int packedLight, int packedOverlay) {
        // A first-person context is not enough by itself, because the holder is known only if
        // applyForgeHandTransform ran just before.
        boolean fp = firstPerson && displayContext.firstPerson();
        // GUI, ground and fixed contexts get a null holder, which makes wind 0, so they show no
        // flip, no tremble and no cord.
        LivingEntity holder = fp ? firstPersonHolder
                : (displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)
                ? rendering : null;
        // Clearing the flag here stops a later first-person render, one without its own hand
        // transform, from reusing this holder.
        firstPerson = false; // one-shot, consumed by this render call
        float partial = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true);
        float wind = holder == null ? 0.0f : KomaItem.wind(holder, stack, partial);
        // Flip progress: the koma turns upside down over the first quarter of the wind.
        float b = ease(Math.min(1.0f, wind * 4.0f));

        poseStack.pushPose();
        // Each case centres the model in the item's unit cube and scales it for that context; the
        // default branch covers every hand-held context.
        switch (displayContext) {
            case GUI:
                poseStack.translate(0.5, 0.05, 0.5);
                poseStack.scale(2.85f, 2.85f, 2.85f);
                break;
            case GROUND:
                poseStack.translate(0.5, 0.2, 0.5);
                poseStack.scale(1.6f, 1.6f, 1.6f);
                break;
            case FIXED:
                poseStack.translate(0.5, 0.5, 0.5);
                poseStack.rotate(Axis.XP.rotationDegrees(90));
                poseStack.scale(2.0f, 2.0f, 2.0f);
                // FIXED lays the koma on its side and then moves it down by half its height, so
                // its middle sits on the frame's centre.
                poseStack.translate(0.0f, -KomaShape.height() / 2.0f, 0.0f);
                break;
            default:
                // Hand-held contexts.
                poseStack.translate(0.5, fp ? 0.66 : 0.38, 0.5);
                float s = fp ? 0.8f : 1.1f;
                poseStack.scale(s, s, s);
                break;
        }
        // The flip turns about the shape's mid-height: it moves up, rotates, then moves back, so
        // the koma turns in place. For example, b = 0.5 gives 90 degrees.
        if (b > 0.0f) {
            float mid = KomaShape.height() / 2.0f;
            poseStack.translate(0.0f, mid, 0.0f);
            poseStack.rotate(Axis.XP.rotationDegrees(180.0f * b));
            // Small tremble once fully wound.
            if (wind >= 1.0f && holder != null) {
                // qt counts ticks smoothly; the two sine frequencies, 2.9 and 3.7, differ, so the
                // 0.004-block wobble traces an irregular path.
                float qt = holder.tickCount + partial;
                poseStack.translate(Mth.sin(qt * 2.9f) * 0.004f,
                        0.0f,
                        Mth.cos(qt * 3.7f) * 0.004f);
            }
            poseStack.translate(0.0f, -mid, 0.0f);
        }

        // Spin: blur level from angular velocity, and rotation about the Y axis.
        int blur = 0;
        // With no spin state, blur stays 0 and no Y rotation is applied.
        KomaSpin spin = KomaItem.spin(stack);
        if (spin != null) {
            double now = ClientClock.now();
            blur = KomaTextures.level(spin.omegaAt(now));
            // The angle is reduced by a full turn while still a double, so the float cast keeps
            // its precision as the angle grows.
            poseStack.rotate(Axis.YP.rotation((float) (spin.angleAt(now) % Mth.TWO_PI)));
        }

        // The body texture is chosen from the stack's paint and blur level and is drawn under
        // every transform above.
        KomaMesh.render(poseStack.last(),
                buffer.getBuffer(ModRenderTypes.entityCutout(KomaTextures.get(KomaItem.paint(stack)))),
                blur, packedLight, packedOverlay);

        // Cord wound around the shaft while winding.
        if (wind > 0.02f) {
            // Very small wind values draw no cord; the cord uses the same pose, so it flips and
            // spins with the body.
            PoseStack.Pose pose = poseStack.last();
            VertexConsumer cord = buffer.getBuffer(ModRenderTypes.entityCutout(CORD));
            coils(pose, cord, wind, packedLight, packedOverlay);
        }

        // This matches the pushPose before the switch, so no transform leaks to later renders.
        poseStack.popPose();
    }

    /**
     * Each of the n segments is one quad. For example, wind 0.5 gives n = 36, 3 turns and a top at
     * y 0.102, so each quad spans 30 degrees.
     */
    private static void coils(PoseStack.Pose pose, VertexConsumer vc,
                              float wind, int packedLight, int packedOverlay) {
        // Piecewise-linear helix of up to 6 turns from y 0.034 upward, growing with the wind and
        // following the shaft's radius.
        int n = Math.max(4, Math.round(72.0f * wind));
        float turns = TURNS * wind;
        float y0 = 0.034f;
        float y1 = 0.034f + 0.136f * wind;
        float w = 0.016f; // cord thickness along the shaft axis
        for (int i = 0; i < n; i++) {
            // ta and tb are the fractions of the helix at each end of the segment, from 0 to 1.
            float ta = (float) i / n;
            float tb = (float) (i + 1) / n;
            float theta1 = ta * turns * Mth.TWO_PI;
            float theta2 = tb * turns * Mth.TWO_PI;
            float yA = Mth.lerp(ta, y0, y1);
            float yB = Mth.lerp(tb, y0, y1);
            // Lift the cord slightly off the shaft surface.
            float rA = KomaMesh.radiusAt(yA + w / 2.0f) + 0.007f;
            float rB = KomaMesh.radiusAt(yB + w / 2.0f) + 0.007f;
            // U advances two texture widths per turn, so the cord texture repeats along the helix.
            float uA = ta * turns * 2.0f;
            float uB = tb * turns * 2.0f;
            float cA = Mth.cos(theta1);
            float sA = Mth.sin(theta1);
            float cB = Mth.cos(theta2);
            float sB = Mth.sin(theta2);
            // The corners run bottom A, bottom B, top B, top A, with v 1 on the lower edge; the
            // normals point horizontally outward from the shaft.
            cordVertex(vc, pose, rA * cA, yA, rA * sA, uA, 1.0f, cA, sA, packedLight, packedOverlay);
            cordVertex(vc, pose, rB * cB, yB, rB * sB, uB, 1.0f, cB, sB, packedLight, packedOverlay);
            cordVertex(vc, pose, rB * cB, yB + w, rB * sB, uB, 0.0f, cB, sB, packedLight, packedOverlay);
            cordVertex(vc, pose, rA * cA, yA + w, rA * sA, uA, 0.0f, cA, sA, packedLight, packedOverlay);
        }
    }

    private static void cordVertex(VertexConsumer vc, PoseStack.Pose pose,
                                   float x, float y, float z, float u, float v,
                                   float nx, float nz, int packedLight, int packedOverlay) {
        // Every vertex is opaque white, and its normal is transformed by the pose.
        vc.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, nx, 0.0f, nz);
    }

    /** smoothstep — the raise/drop ease. */
    private static float ease(float t) {
        // The input is clamped to 0..1; ease(0)=0, ease(0.5)=0.5 and ease(1)=1, with a flat slope
        // at both ends.
        t = Mth.clamp(t, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }
}
