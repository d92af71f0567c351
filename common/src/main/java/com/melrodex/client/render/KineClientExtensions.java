/*
 * Places the kine item in first person and picks the arm pose for its holder.
 * applyForgeHandTransform maps swing progress through four phases (draw back, swing, hold with a
 * tremor, return) into a pitch, a vertical offset and a depth offset. It then pitches the item
 * about an offset pivot. Adjacent phases meet at the same values (-28 degrees at 0.18, 62 at 0.38
 * and at 0.50), so the motion never jumps.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.platform.client.IClientItemExtensions;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class KineClientExtensions implements IClientItemExtensions {
    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player,
                                           HumanoidArm arm, ItemStack stack,
                                           float partialTick, float equipProcess, float swingProcess) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;

        // Seated low in the hand.
        poseStack.translate(side * 0.52f, -0.56f + equipProcess * -0.6f, -0.76f);

        float windUp; // pitch, degrees
        float raise;  // vertical offset
        float thrust; // depth offset
        float cut = swingProcess;
        if (cut <= 0f) {
            windUp = 0f; raise = 0f; thrust = 0f;
        } else if (cut < 0.18f) {
            // Draw back.
            float t = ease(cut / 0.18f);
            windUp = -28f * t; raise = 0.06f * t; thrust = 0.04f * t;
        } else if (cut < 0.38f) {
            // Swing up and out.
            float t = (cut - 0.18f) / 0.20f, k = t * t;
            windUp = Mth.lerp(k, -28f, 62f);
            raise = Mth.lerp(k, 0.06f, -0.16f);
            thrust = Mth.lerp(k, 0.04f, -0.12f);
        } else if (cut < 0.50f) {
            // Hold, with a small bounce.
            float t = (cut - 0.38f) / 0.12f;
            // The tremor is 0 at both ends of the hold and 4 degrees at its middle, at cut 0.44.
            float tremor = Mth.sin(t * (float) Math.PI) * 4f;
            windUp = 62f - tremor;
            raise = -0.16f + tremor * 0.004f;
            thrust = -0.12f;
        } else {
            // Return to rest.
            float t = ease((cut - 0.50f) / 0.50f);
            windUp = Mth.lerp(t, 62f, 0f);
            raise = Mth.lerp(t, -0.16f, 0f);
            thrust = Mth.lerp(t, -0.12f, 0f);
        }
        poseStack.translate(0f, raise, thrust);

        // Pivot about an offset point rather than the centre of the sprite.
        poseStack.translate(0f, -0.1f, 0.1f);
        poseStack.rotate(Axis.XP.rotationDegrees(-windUp));
        poseStack.translate(0f, 0.1f, -0.1f);
        poseStack.rotate(Axis.ZP.rotationDegrees(side * -4));
        // Returning true reports that this method has applied the hand transform.
        return true;
    }

    @Override
    @Nullable
    public HumanoidModel.ArmPose getArmPose(LivingEntity livingEntity,
                                            InteractionHand hand, ItemStack itemStack) {
        // Two-handed hold while idle; default pose while swinging.
        return livingEntity.isSwinging() ? null : HumanoidModel.ArmPose.CROSSBOW_HOLD;
    }

    /**
     * Clamped smoothstep: inputs outside 0 to 1 are held at the ends, and 0.5 maps to 0.5.
     */
    private static float ease(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }
}
