// Stand-in for Minecraft's ItemInHandRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;

/** The first-person hands, each with what it holds; the main hand always, the off hand when it holds something. Draws nothing. */
public class ItemInHandRenderer {
    public void renderHandsWithItems(float partialTick, PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player,
            int packedLight) {
        float pitch = player.getViewXRot(partialTick);
        // The swing runs over six ticks (LivingEntity.tick); only the swinging hand shows it.
        float swing = player.swinging ? Math.min(1.0F, (player.swingTime + partialTick) / 6.0F) : 0.0F;
        InteractionHand swinging = player.swingingArm == null ? InteractionHand.MAIN_HAND : player.swingingArm;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (hand == InteractionHand.OFF_HAND && stack.isEmpty()) continue;
            // Switching items is not animated here: a hand is always fully raised (equip progress 0).
            float swingProgress = hand == swinging ? swing : 0.0F;
            if (standin.Hooks.renderHand(hand, poseStack, collector, packedLight, partialTick, pitch, swingProgress, 0.0F, stack)) continue;
            renderArmWithItem(player, partialTick, pitch, hand, swingProgress, stack, 0.0F, poseStack, collector, packedLight);
        }
    }

    public void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
            float swingProgress, ItemStack stack, float equipProgress, PoseStack poseStack, SubmitNodeCollector collector,
            int packedLight) {
        // An empty main hand shows the bare arm; held items are drawn as nothing.
        if (stack.isEmpty() && hand == InteractionHand.MAIN_HAND && !player.isInvisible()) {
            // The pose stack reaches the arm unmoved: pitch, swingProgress and equipProgress shape
            // no transform here, where the real renderer places and swings the arm with them.
            renderPlayerArm(poseStack, collector, packedLight, player, player.getMainArm());
        }
    }

    private void renderPlayerArm(PoseStack poseStack, SubmitNodeCollector collector, int light, AbstractClientPlayer player,
            HumanoidArm arm) {
        if (standin.Hooks.renderArm(poseStack, collector, light, arm)) return;
        if (!(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player) instanceof AvatarRenderer<?> renderer)) return;
        Identifier skin = player.getSkin().body().texturePath();
        if (arm == HumanoidArm.RIGHT) {
            renderer.renderRightHand(poseStack, collector, light, skin, player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE));
        } else {
            renderer.renderLeftHand(poseStack, collector, light, skin, player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE));
        }
    }
}
