/*
 * Draws the flying shuttlecock. A pose is built from the entity's interpolated flight yaw and
 * pitch, then the item is spun about its own axis and scaled, and the pose is handed to the item
 * drawer in the ground display context. Spin rate and size both read the entity's rally count and
 * smash flag every frame.
 */
package com.melrodex.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.hanetsuki.HaneEntity;
import com.melrodex.platform.client.ItemDraw;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.registry.ModItems;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The shuttlecock in flight, drawn as its item: the heavy seed leads along the smoothed flight
 * direction and the feathers trail, turning about the flight axis, faster as the rally grows. A
 * smash flies a little larger.
 */
public class HaneRenderer extends SimpleEntityRenderer<HaneEntity> {
    /**
     * Built on the first render and reused afterwards.
     */
    private ItemStack stack = ItemStack.EMPTY;

    public HaneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.1f;
    }

    @Override
    protected void render(HaneEntity hane, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        if (stack.isEmpty()) {
            stack = new ItemStack(ModItems.HANE.get());
        }
        // Yaw is interpolated through the wrapped difference, so moving from 170 to -170 passes
        // through 180 instead of sweeping back through 0.
        float flightYaw = hane.prevFlightYaw + Mth.wrapDegrees(hane.flightYaw - hane.prevFlightYaw) * partialTick;
        float flightPitch = Mth.lerp(partialTick, hane.prevFlightPitch, hane.flightPitch);
        float t = hane.tickCount + partialTick;
        // Degrees per tick about the flight axis: 12 on a serve, up to 42 deep into a rally.
        float spin = (12f + Math.min(hane.rally(), 20) * 1.5f) * (hane.isSmash() ? 1.6f : 1f);
        float size = hane.isSmash() ? 0.6f : 0.5f;

        pose.pushPose();
        pose.translate(0f, 0.1f, 0f);
        pose.rotate(Axis.YP.rotationDegrees(flightYaw));
        pose.rotate(Axis.XP.rotationDegrees(-flightPitch));
        // The item stands seed down; this lays its down axis along the flight.
        pose.rotate(Axis.XP.rotationDegrees(-90f));
        // Taking the product modulo 360 keeps the angle bounded as tickCount grows.
        pose.rotate(Axis.YP.rotationDegrees(t * spin % 360f));
        pose.scale(size, size, size);
        ItemDraw.render(stack, ItemDisplayContext.GROUND, light, pose, buffer, hane.level(), hane.getId());
        pose.popPose();
    }
}
