/*
 * Lets a RenderArmEvent replace first-person arm rendering and lets item extensions choose the arm
 * pose. Both hand hooks post the event for the local player with the matching arm and cancel the
 * vanilla method when a listener cancels the event. The arm-pose hook returns an item's own pose
 * instead of running vanilla whenever the extension supplies one.
 */
package com.melrodex.fabric.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.IClientItemExtensions;
import com.melrodex.platform.client.SubmitBuffers;
import com.melrodex.platform.client.event.RenderArmEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AvatarRenderer.class)
abstract class PlayerRendererMixin {
    @Inject(method = "renderRightHand", at = @At("HEAD"), cancellable = true)
    private void nyd$rightArm(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            Identifier skin,
            boolean sleeve,
            CallbackInfo ci) {
        var player = Minecraft.getInstance().player;
        // With no local player nothing is posted and vanilla draws the arm.
        if (player != null && nyd$arm(poseStack, collector, light, player, HumanoidArm.RIGHT)) {
            ci.cancel();
        }
    }

    @Inject(method = "renderLeftHand", at = @At("HEAD"), cancellable = true)
    private void nyd$leftArm(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            Identifier skin,
            boolean sleeve,
            CallbackInfo ci) {
        var player = Minecraft.getInstance().player;
        if (player != null && nyd$arm(poseStack, collector, light, player, HumanoidArm.LEFT)) {
            ci.cancel();
        }
    }

    @Unique
    private static boolean nyd$arm(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            AbstractClientPlayer player,
            HumanoidArm arm) {
        // Listeners draw through a SubmitBuffers wrapper of the collector, and flush runs whether
        // or not the event was cancelled, so anything they buffered is flushed in both cases.
        var buffers = new SubmitBuffers(collector);
        // The returned flag is the event's cancel state, which both hand hooks turn into
        // ci.cancel().
        boolean canceled = EventBus.GAME.post(new RenderArmEvent(poseStack, buffers, light, player, arm)).isCanceled();
        buffers.flush();
        return canceled;
    }

    @Inject(method = "getArmPose(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/client/model/HumanoidModel$ArmPose;", at = @At("HEAD"), cancellable = true)
    private static void nyd$armPose(
            Avatar player,
            ItemStack stack,
            InteractionHand hand,
            CallbackInfoReturnable<HumanoidModel.ArmPose> cir) {
        // Empty stacks keep the vanilla pose without consulting item extensions.
        if (stack.isEmpty()) {
            return;
        }

        var pose = IClientItemExtensions.of(stack).getArmPose(player, hand, stack);
        // A null pose leaves vanilla to compute the pose; any other value becomes the return value
        // and the original body is skipped.
        if (pose != null) {
            cir.setReturnValue(pose);
        }
    }
}
