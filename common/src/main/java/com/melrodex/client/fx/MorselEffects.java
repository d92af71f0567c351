/*
 * Animates items thrown to an entity on the client. `fly` and `offer` queue a flight in a static
 * list. `render`, at the AFTER_ENTITIES stage, moves each flight along an eased arc whose end
 * point is recomputed every frame, so it follows a moving eater. When a flight finishes it spawns
 * particles at the end point and is removed. `clear` drops all pending flights.
 */
package com.melrodex.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.client.ClientClock;
import com.melrodex.platform.client.ItemDraw;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.event.RenderLevelStageEvent;
import com.melrodex.registry.ModParticles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.phys.Vec3;

/**
 * Morsels flying to a mouth: a world item that arcs from its origin to the eater's mouth,
 * spinning and shrinking, and sprays item particles when it arrives. The offering variant
 * flies to the entity's centre instead and ends in a gold sparkle. Flights render at
 * AFTER_ENTITIES.
 */
public final class MorselEffects {
    private MorselEffects() {
    }

    /**
     * Offering flights head for the body's centre, and ordinary flights head for the mouth point.
     */
    private record Flight(ItemStack stack, Vec3 from, int entityId, double start, boolean offering) {
    }

    private static final List<Flight> FLIGHTS = new ArrayList<>();
    /**
     * Flight lengths in clock units: 9 for ordinary flights, 16 for offerings.
     */
    private static final int DURATION = 9;
    private static final int OFFER_DURATION = 16;

    public static void fly(ItemStack stack, Vec3 from, int entityId) {
        // Only a one-item copy is kept, so the drawn item is a single item whatever the source
        // stack's count.
        FLIGHTS.add(new Flight(stack.copyWithCount(1), from, entityId, ClientClock.now(), false));
    }

    /** The offering variant: flies to the entity's centre and pops a gold sparkle. */
    public static void offer(ItemStack stack, Vec3 from, int entityId) {
        FLIGHTS.add(new Flight(stack.copyWithCount(1), from, entityId, ClientClock.now(), true));
    }

    public static void clear() {
        FLIGHTS.clear();
    }

    /** The point a morsel disappears into: in front of the camera in first person for the player, else the face. */
    private static Vec3 mouth(Entity entity, float partial) {
        Minecraft mc = Minecraft.getInstance();
        if (entity == mc.player && mc.options.getCameraType().isFirstPerson()) {
            Camera cam = mc.gameRenderer.mainCamera();
            return cam.position().add(new Vec3(cam.forwardVector()).scale(0.35)).add(0, -0.18, 0);
        }
        Vec3 eyes = entity.getEyePosition(partial);
        return eyes.add(entity.getViewVector(partial).scale(0.25)).add(0, -0.12, 0);
    }

    public static void render(RenderLevelStageEvent event) {
        if (FLIGHTS.isEmpty()
                || event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        double now = ClientClock.now();
        float partial = ClientClock.partialTick();
        Vec3 cam = event.getCamera().position();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource buffers = event.getBuffers();
        Iterator<Flight> it = FLIGHTS.iterator();
        while (it.hasNext()) {
            Flight f = it.next();
            double age = now - f.start;
            Entity eater = mc.level.getEntity(f.entityId);
            int duration = f.offering ? OFFER_DURATION : DURATION;
            // A flight ends when it outlasts its duration, when its start is more than 5 units in
            // the future, or when the eater is no longer loaded. In that last case no particles
            // spawn.
            if (age > duration || age < -5 || eater == null) {
                if (eater != null && f.offering) {
                    // The offering settles into a gold sparkle at the entity's centre.
                    Vec3 centre = eater.getPosition(partial).add(0, eater.getBbHeight() / 2F, 0);
                    for (int p = 0; p < 3; p++) {
                        mc.level.addParticle(ModParticles.GOLD_SPARKLE.get(), centre.x, centre.y,
                                centre.z, (mc.level.getRandom().nextDouble() - 0.5) * 0.1,
                                (mc.level.getRandom().nextDouble() - 0.5) * 0.1,
                                (mc.level.getRandom().nextDouble() - 0.5) * 0.1);
                    }
                } else if (eater != null) {
                    // An ordinary flight ends in five item-crumb particles at the mouth point,
                    // each given a small random sideways speed and a fixed upward speed.
                    Vec3 mouth = mouth(eater, partial);
                    for (int p = 0; p < 5; p++) {
                        mc.level.addParticle(new ItemParticleOption(ParticleTypes.ITEM,
                                        ItemStackTemplate.fromNonEmptyStack(f.stack)),
                                mouth.x, mouth.y, mouth.z,
                                (mc.level.getRandom().nextDouble() - 0.5) * 0.08, 0.05,
                                (mc.level.getRandom().nextDouble() - 0.5) * 0.08);
                    }
                }
                it.remove();
                continue;
            }
            // `t` runs from 0 to 1 over the flight. Smoothstep then eases it in and out.
            float t = (float) (age / duration);
            float ease = t * t * (3 - 2 * t);
            // Bezier-ish arc: from -> above-midpoint -> to.
            Vec3 to = f.offering
                    ? eater.getPosition(partial).add(0, eater.getBbHeight() / 2F, 0)
                    : mouth(eater, partial);
            // The arc's control point is raised above the midpoint: 0.8 for offerings and 0.35 for
            // ordinary flights.
            Vec3 mid = f.from.lerp(to, 0.5).add(0, f.offering ? 0.8 : 0.35, 0);
            // Nested linear interpolation, which gives a point on a quadratic Bezier curve at
            // `ease`.
            Vec3 pos = f.from.lerp(mid, ease).lerp(mid.lerp(to, ease), ease);
            // Light is sampled at the item's current block, so the item darkens or brightens as it
            // passes through shade.
            int light = LightCoordsUtil.getLightCoords(mc.level,
                    BlockPos.containing(pos));
            poseStack.pushPose();
            poseStack.translate(pos.x - cam.x, pos.y - cam.y, pos.z - cam.z);
            // The item spins 40 degrees per clock unit around the vertical axis.
            poseStack.rotate(Axis.YP.rotationDegrees((float) age * 40F));
            // Offerings shrink from 0.42 to nothing by the end. Ordinary morsels shrink from 0.45
            // to 0.27.
            float scale = f.offering ? 0.42F * (1 - ease * ease) : 0.45F * (1 - 0.4F * ease);
            poseStack.scale(scale, scale, scale);
            ItemDraw.render(f.stack,
                    ItemDisplayContext.GROUND, light,
                    OverlayTexture.NO_OVERLAY, poseStack, buffers, mc.level, 0);
            poseStack.popPose();
        }
    }
}
