/*
 * Draws the contents of a grill block entity on its net, one slot at a time. render fetches the
 * mochi sprite once, then loops over the slots and moves each non-empty one to its slot offset at
 * NET_Y. Mochi stacks go to renderMochi, which derives colours from toastColor and a dome height
 * from puffAmount, draws a box slab, and then draws a MochiMesh dome. Every other item is drawn
 * flat through ItemDraw. All slots share one mutable MochiMesh.Shape, so each mochi call must set
 * every field it uses before it draws.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.block.entity.ShichirinBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fx.StretchEffects;
import com.melrodex.platform.client.ItemDraw;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SimpleBlockEntityRenderer;
import com.melrodex.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ShichirinRenderer extends SimpleBlockEntityRenderer<ShichirinBlockEntity> {

    public ShichirinRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** Height of the grill net, in block units. */
    private static final float NET_Y = 0.575f;

    @Override
    public void render(ShichirinBlockEntity grill, float partialTick, PoseStack pose,
                      MultiBufferSource buffers, int light, int overlay, Vec3 cameraPos) {
        Minecraft mc = Minecraft.getInstance();
        // The sprite is looked up once per frame, outside the loop, and every mochi slot uses the
        // same one.
        TextureAtlasSprite sprite = mc.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(StretchEffects.MOCHI_SPRITE);

        for (int i = 0; i < ShichirinBlockEntity.SLOTS; i++) {
            ItemStack stack = grill.getItem(i);
            if (stack.isEmpty()) continue;

            Vec3 off = ShichirinBlockEntity.slotOffset(i);
            pose.pushPose();
            // Slot offsets are taken relative to the block centre, so 0.5 is added on x and z.
            pose.translate(0.5 + off.x, NET_Y, 0.5 + off.z);
            if (ShichirinBlockEntity.isMochi(stack)) {
                renderMochi(grill, i, partialTick, pose, buffers, sprite, light);
            } else {
                // Other items lie flat on the net.
                pose.rotate(Axis.XP.rotationDegrees(90));
                // This turns each slot differently so that items don't line up, e.g. slot 0 at 20°
                // and slot 1 at 110°.
                pose.rotate(Axis.ZP.rotationDegrees(i * 90 + 20));
                pose.scale(0.3f, 0.3f, 0.3f);
                // The last argument is the block position truncated to int plus the slot index,
                // which gives each slot in a block a different value.
                ItemDraw.render(stack, ItemDisplayContext.FIXED,
                        light, OverlayTexture.NO_OVERLAY, pose, buffers, grill.getLevel(),
                        (int) grill.getBlockPos().asLong() + i);
            }
            // This pops the push made before the branch, so the transforms of one slot never leak
            // into the next.
            pose.popPose();
        }
    }

    private void renderMochi(ShichirinBlockEntity grill, int slot, float partialTick, PoseStack pose,
                             MultiBufferSource buffers, TextureAtlasSprite sprite, int light) {
        // c is the interpolated cook progress, and every threshold below (BROWN_START, PUFF_START,
        // PUFF_PEAK, BURST, CHAR) is compared against it.
        float c = grill.cookProgress(slot, partialTick);
        double now = ClientClock.now();
        int toast = toastColor(c);
        // Side colour: pale dough blended toward the toast colour, more strongly once burnt.
        int sides = mix(0xFFFDF8F0, toast, c >= ShichirinBlockEntity.CHAR ? 0.85f : 0.35f);
        @SuppressWarnings("deprecation")
        VertexConsumer vc = buffers.getBuffer(RenderTypes.entitySolid(TextureAtlas.LOCATION_BLOCKS));

        // Kagami kakera pieces are drawn smaller and slightly tilted.
        boolean shard = grill.getItem(slot).is(ModItems.KAGAMI_KAKERA.get());
        // Half-extents of the slab.
        float w = shard ? 0.11f : 0.13f, h = shard ? 0.085f : 0.11f, d = shard ? 0.08f : 0.095f;
        pose.pushPose();
        // Each slot gets its own yaw, slot*23−30 degrees, e.g. −30° for slot 0 and 16° for slot 2.
        pose.rotate(Axis.YP.rotationDegrees(slot * 23 - 30));
        if (shard)
            pose.rotate(Axis.ZP.rotationDegrees(slot % 2 == 0 ? 7 : -6));

        // The slab resting on the net.
        box(pose.last(), buffers.getBuffer(ModRenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS)),
                sprite, -w, 0, -d, w, h, d, toast, sides, light);

        // Puffed dome on top of the slab; after a burst it jiggles with a decaying oscillation.
        float amount = puffAmount(c);
        // Time since this slot's last burst, read from a per-slot array on the block entity; a
        // negative value fails the check below, so no jiggle is applied.
        double sinceBurst = now - grill.clientBurstTime[slot];
        if (sinceBurst >= 0 && sinceBurst < 10 && c >= ShichirinBlockEntity.BURST)
            amount *= 1 + 0.35f * (float) Math.exp(-sinceBurst / 2) * Mth.cos((float) sinceBurst * 1.6f);
        // Below 0.01 the dome is skipped entirely, which covers raw dough, where puffAmount
        // returns 0.
        if (amount > 0.01f) {
            boolean burnt = c >= ShichirinBlockEntity.BURST;
            // Before the burst the radius grows with amount, capped at 1.2: amount 0 gives 0.069,
            // 1 gives 0.115, and 1.2 gives 0.1242. After the burst it is fixed at 0.112.
            puff.radius = burnt ? 0.112f : 0.115f * (0.6f + 0.4f * Math.min(1.2f, amount));
            puff.height = burnt ? 0.130f * amount * 0.5f : 0.130f * amount;
            puff.squash = 0f;
            puff.pullX = 0f;
            // Each field is assigned on every call because the Shape instance is shared across
            // slots and frames.
            puff.dent = c >= ShichirinBlockEntity.BURST ? 0.5f : 0f;
            // a light wobble always, livelier while puffing up
            boolean wobbling = c >= ShichirinBlockEntity.PUFF_PEAK && c < ShichirinBlockEntity.BURST;
            puff.wobble = wobbling
                    ? 0.060f + 0.040f * Mth.sin(ClientClock.loop(now) * 2.2f) : 0.03f;
            puff.wobblePhase = ClientClock.loop(now) * (wobbling ? 0.9f : 0.2f) + slot;
            puff.color = mix(0xFFFFFFFF, toast, c >= ShichirinBlockEntity.CHAR ? 0.8f : 0.15f);
            // This raises the dome to just below the slab top (h−0.01) so the two overlap with no
            // gap.
            pose.translate(0, h - 0.01f, 0);
            // The pulse only scales height, by up to ±4%, on top of the dome wobble.
            if (wobbling) pose.scale(1, 1 + 0.04f * Mth.sin(ClientClock.loop(now) * 3.1f), 1);
            MochiMesh.render(
                    pose.last(), vc, sprite, puff, light);
        }
        // This pairs with the push at the start of renderMochi, inside render's own push for the
        // slot.
        pose.popPose();
    }

    /** Puff amount per cook progress: none while raw, rising into a dome, then settling once burst. */
    static float puffAmount(float c) {
        // Each branch picks a phase by cook progress: raw, rising, peaked, then burst.
        if (c < ShichirinBlockEntity.PUFF_START) return 0;
        if (c < ShichirinBlockEntity.PUFF_PEAK) {
            // Over an 80-unit span with a 1.4 power curve, e.g. halfway in (t=0.5) the amount is
            // about 0.38.
            float t = (c - ShichirinBlockEntity.PUFF_START) / 80f;
            return (float) Math.pow(t, 1.4);
        }
        // Past the peak the dome keeps growing slowly, by 0.15 for every 70 units.
        if (c < ShichirinBlockEntity.BURST) return 1 + 0.15f * (c - ShichirinBlockEntity.PUFF_PEAK) / 70f;
        float s = c - ShichirinBlockEntity.BURST;
        // After the burst the amount decays from 0.6 at s=0 toward 0.45, and is about 0.505 at
        // s=12.
        return 0.45f + 0.15f * (float) Math.exp(-s / 12.0);
    }

    /** White dough → golden → brown → charred. */
    static int toastColor(float c) {
        int cream = 0xFFFDFAF2, golden = 0xFFE2B062, brown = 0xFF8A5228, coal = 0xFF2E2420;
        // Each band blends between two of the four stops; mix clamps its t, so progress past a
        // band's span holds the end colour.
        if (c < ShichirinBlockEntity.BROWN_START) return cream;
        if (c < ShichirinBlockEntity.PUFF_PEAK) return mix(cream, golden, (c - ShichirinBlockEntity.BROWN_START) / 130f);
        if (c < ShichirinBlockEntity.CHAR) return mix(golden, brown, (c - ShichirinBlockEntity.PUFF_PEAK) / 280f);
        return mix(brown, coal, Math.min(1f, (c - ShichirinBlockEntity.CHAR) / 60f));
    }

    /**
     * This blends per channel in a straight line and truncates toward zero, e.g. a channel going
     * from 0 to 200 at t=0.5 gives 100. The result's alpha is always fully opaque, whatever the
     * inputs hold.
     */
    static int mix(int a, int b, float t) {
        t = Mth.clamp(t, 0f, 1f);
        int ar = a >> 16 & 255, ag = a >> 8 & 255, ab = a & 255;
        int br = b >> 16 & 255, bg = b >> 8 & 255, bb = b & 255;
        return 0xFF000000 | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8) | (int) (ab + (bb - ab) * t);
    }

    /** 6-faced box; the bottom face is the cooking (browner) side. */
    private static void box(PoseStack.Pose pose, VertexConsumer vc, TextureAtlasSprite s,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            int top, int side, int light) {
        // Every face maps the whole sprite, so the box shows one tile per face.
        float u0 = s.getU0(), u1 = s.getU1();
        float v0 = s.getV0(), v1 = s.getV1();
        // top
        quad(pose, vc, top, light, 0,1,0, x0,y1,z0,u0,v0, x0,y1,z1,u0,v1, x1,y1,z1,u1,v1, x1,y1,z0,u1,v0);
        // bottom: toasted side, darker
        int bottom = mix(side, 0xFF6A3A1A, 0.6f);
        // Vertex order and normal are chosen per face so each quad faces outward along its normal.
        quad(pose, vc, bottom, light, 0,-1,0, x0,y0,z1,u0,v1, x0,y0,z0,u0,v0, x1,y0,z0,u1,v0, x1,y0,z1,u1,v1);
        // sides
        quad(pose, vc, side, light, 0,0,-1, x1,y1,z0,u1,v0, x1,y0,z0,u1,v1, x0,y0,z0,u0,v1, x0,y1,z0,u0,v0);
        quad(pose, vc, side, light, 0,0,1, x0,y1,z1,u0,v0, x0,y0,z1,u0,v1, x1,y0,z1,u1,v1, x1,y1,z1,u1,v0);
        quad(pose, vc, side, light, -1,0,0, x0,y1,z0,u0,v0, x0,y0,z0,u0,v1, x0,y0,z1,u1,v1, x0,y1,z1,u1,v0);
        quad(pose, vc, side, light, 1,0,0, x1,y1,z1,u1,v0, x1,y0,z1,u1,v1, x1,y0,z0,u0,v1, x1,y1,z0,u0,v0);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer vc, int color, int light,
                             float nx, float ny, float nz,
                             float x0, float y0, float z0, float u0, float v0,
                             float x1, float y1, float z1, float u1, float v1,
                             float x2, float y2, float z2, float u2, float v2,
                             float x3, float y3, float z3, float u3, float v3) {
        // The colour's alpha is ignored, and every vertex is written with alpha 255 and no
        // overlay.
        int r = color >> 16 & 255, g = color >> 8 & 255, b = color & 255;
        vc.addVertex(pose, x0, y0, z0).setColor(r, g, b, 255).setUv(u0, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        vc.addVertex(pose, x1, y1, z1).setColor(r, g, b, 255).setUv(u1, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        vc.addVertex(pose, x2, y2, z2).setColor(r, g, b, 255).setUv(u2, v2)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        vc.addVertex(pose, x3, y3, z3).setColor(r, g, b, 255).setUv(u3, v3)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
    }

    /**
     * A single Shape reused for every mochi dome; renderMochi fills it before each
     * MochiMesh.render call.
     */
    private final MochiMesh.Shape puff = new MochiMesh.Shape();
}
