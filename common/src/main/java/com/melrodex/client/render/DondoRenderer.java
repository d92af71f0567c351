/*
 * Draws a straw-and-bamboo pyre block entity through its burn phases, building most shapes from
 * quads written straight into vertex buffers. render reads the phase from the block entity's game
 * time and works out progress fractions for it. It then passes those fractions to shape helpers
 * such as frame, straw, flames, glow, embers and stubs, which all draw around a pose already moved
 * to the block's bottom centre. The constructor fills the pole layout arrays once, and frame and
 * stubs both read them. The geometry helpers write each vertex through vertex, so every quad is
 * four consecutive vertex calls.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.KadomatsuBlock;
import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.dondo.Dondo;
import com.melrodex.platform.client.ItemDraw;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SimpleBlockEntityRenderer;
import com.melrodex.platform.client.StandaloneModels;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModTags;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class DondoRenderer extends SimpleBlockEntityRenderer<DondoBlockEntity> {
    /**
     * These ids are looked up as sprites in the block atlas, so their UVs come from the sprite's
     * own U0/U1/V0/V1 range.
     */
    private static final Identifier STRAW = MelroDex.id("block/dondo_straw");
    private static final Identifier STRAW_TOP = MelroDex.id("block/dondo_straw_top");
    private static final Identifier STRAW_BURNT = MelroDex.id("block/dondo_straw_burnt");
    private static final Identifier BAMBOO = MelroDex.id("block/dondo_bamboo");
    private static final Identifier BAMBOO_BURNT = MelroDex.id("block/dondo_bamboo_burnt");
    private static final Identifier EMBERS = MelroDex.id("block/dondo_embers");
    private static final Identifier ASH = MelroDex.id("block/dondo_ash");
    private static final Identifier ROPE = MelroDex.id("block/straw_rope");
    private static final Identifier SHIDE = MelroDex.id("block/dondo_shide");
    private static final Identifier LEAVES = Identifier.withDefaultNamespace("block/bamboo_large_leaves");
    /**
     * These two are whole texture paths used with their own glow render type, so quads drawn with
     * them use UVs in 0..1 directly.
     */
    private static final Identifier GLOW = MelroDex.id("textures/entity/toshigami_glow.png");
    private static final Identifier CRACKS = MelroDex.id("textures/entity/dondo_cracks.png");

    /**
     * One cutout render type over the block atlas serves frame, straw, embers, ash and stubs, so
     * all their quads can share a single buffer.
     */
    private static final RenderType SOLID = ModRenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS);

    /**
     * POLES sizes the three layout arrays and the leaning ring; SECTORS is how many slices each
     * ring of the cone, skirts, cracks and domes is split into around the circle.
     */
    private static final int POLES = 10;
    private static final int SECTORS = 14;
    /** Tilt of the cone's outer shell from vertical. */
    private static final float SLANT = (float) Math.atan2(Dondo.BASE_RADIUS, Dondo.CONE_HEIGHT);

    /** Bamboo poles standing in a ring, leaning in so their tips cross above the apex. */
    private final float[] poleAngle = new float[POLES];
    /**
     * poleRadius is each pole's base distance from the centre; poleLean scales the base-to-apex
     * vector, so values above 1 carry the tip past the apex.
     */
    private final float[] poleRadius = new float[POLES];
    private final float[] poleLean = new float[POLES];

    /**
     * The fixed seed gives every renderer instance the same pole layout, so the frame does not
     * change between runs or reloads.
     */
    public DondoRenderer(BlockEntityRendererProvider.Context context) {
        RandomSource r = RandomSource.create(1015);
        for (int i = 0; i < POLES; i++) {
            // Poles are spaced evenly with up to ±0.15 rad of jitter; e.g. i = 3 sits near 3·2π/10
            // ≈ 1.885 rad. Radius falls in 1.5–1.6 and lean in 1.3–1.48.
            poleAngle[i] = (float) (i * Math.PI * 2 / POLES + (r.nextFloat() - 0.5f) * 0.3f);
            poleRadius[i] = 1.5f + r.nextFloat() * 0.1f;
            poleLean[i] = 1.3f + r.nextFloat() * 0.18f;
        }
    }

    @Override
    public void render(DondoBlockEntity pyre, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, Vec3 cameraPos) {
        // This returns before anything is pushed, so the pose stack stays balanced.
        if (pyre.getLevel() == null) return;
        Minecraft mc = Minecraft.getInstance();
        Function<Identifier, TextureAtlasSprite> atlas = mc.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS)::getSprite;
        // age takes partialTick, so phase progress moves smoothly between ticks; time only feeds
        // the sine flicker and pulse terms below.
        DondoBlockEntity.Phase phase = pyre.phase(pyre.getLevel().getGameTime());
        float age = pyre.age(partialTick);
        float time = ClientClock.loop(pyre.getLevel().getGameTime(), partialTick);
        float cover = Dondo.coverHeight(pyre.fill());
        // cam is the camera offset from the block's bottom centre. camYaw = atan2(x, z) turns
        // flame sheets toward it; for a camera due +x, atan2(1, 0) = π/2.
        Vec3 cam = mc.gameRenderer.mainCamera().position().subtract(Vec3.atBottomCenterOf(pyre.getBlockPos()));
        float camYaw = (float) Math.atan2(cam.x, cam.z);

        // Every shape is built around the origin, so the origin is moved to the block's centre;
        // the matching pop is at the end of render.
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);

        // UNLIT uses the sampled world light; every burning phase uses one fixed light value, so
        // the pyre is not darkened by its surroundings.
        int lit = phase == DondoBlockEntity.Phase.UNLIT ? light : 15728880;
        switch (phase) {
            case UNLIT -> {
                // A front of -1 means nothing has burned yet: the straw is drawn fully fresh,
                // every decoration shows, and the frame has full leaves and no burn.
                frame(pose, buffers, atlas, light, 0f, 0f, 1f);
                straw(pose, buffers, atlas, cover, -1f, light, 0f);
                decorations(pyre, pose, buffers, light, cover, -1f);
            }
            case IGNITE -> {
                // The front trails the flame top by 0.6, so it stays negative, and the straw
                // unburnt, until the flame top passes 0.6. The frame burn 0.15·front/cover stays
                // at or below 0.15 while front ≤ cover; e.g. front 1.5 with cover 3 gives 0.075
                // and a shade of about 248.
                float front = pyre.flameTop(age) - 0.6f;
                frame(pose, buffers, atlas, lit, (float) 0.15 * front / cover, 0f, 1f);
                straw(pose, buffers, atlas, cover, front, lit, 0f);
                decorations(pyre, pose, buffers, lit, cover, front);
                // Flame power ramps to 0.75 over the first 30 ticks of age and glow alpha ramps
                // over 40. The glow rises and widens with the front.
                glowCracks(pose, buffers, cover, Math.min(front, cover), 0.55f, time);
                flames(pose, buffers, front, Math.min(1f, age / 30f) * 0.75f, cover, time, camYaw, true);
                glow(pose, buffers, 0.5f + front * 0.5f, 3f + front * 1.5f, 0.32f * Math.min(1f, age / 40f), cam);
            }
            case BLAZE -> {
                // b is the fraction of the blaze elapsed. swell reaches 1 after 40 ticks. ebb
                // stays 1 until b = 0.85 and then falls to 0.7 at b = 1; e.g. b = 0.925 gives 1 -
                // 0.5·0.3 = 0.85.
                float b = (age - DondoBlockEntity.IGNITE) / pyre.blazeTicks();
                float swell = Math.min(1f, (age - DondoBlockEntity.IGNITE) / 40f);
                float ebb = b > 0.85f ? 1f - (b - 0.85f) / 0.15f * 0.3f : 1f;
                // Frame burn 0.15 + 1.6b crosses the 0.55 texture switch at b = 0.25 and caps at 1
                // near b ≈ 0.53. leafy = 1 - swell shrinks the top leaves away over those 40
                // ticks.
                frame(pose, buffers, atlas, lit, Math.min(1f, 0.15f + b * 1.6f), 0f, 1f - swell);
                // A front of cover + 1 makes burnTo equal cover, so the whole cone is drawn burnt
                // with no fresh band or top skirt. No decorations are drawn from here on.
                straw(pose, buffers, atlas, cover, cover + 1f, lit, b);
                glowCracks(pose, buffers, cover, cover, 0.8f * ebb, time);
                flames(pose, buffers, pyre.flameTop(age), swell * ebb, cover, time, camYaw, false);
                glow(pose, buffers, 3f, 10f + 2f * swell, 0.42f * swell * ebb, cam);
            }
            case COLLAPSE -> {
                // c runs 0→1 over the collapse, and fall = c² starts slowly and speeds up; e.g. c
                // = 0.5 gives fall 0.25, so the straw is 1.0625 wide and 0.7875 tall.
                float c = (age - DondoBlockEntity.IGNITE - pyre.blazeTicks()) / DondoBlockEntity.COLLAPSE;
                float fall = c * c;
                frame(pose, buffers, atlas, lit, 1f, fall, 0f);
                pose.pushPose();
                // The squash is pushed and popped around the straw only, so embers, flames and
                // glow keep their own scale.
                pose.scale(1f + 0.25f * fall, 1f - 0.85f * fall, 1f + 0.25f * fall);
                straw(pose, buffers, atlas, cover, cover + 1f, lit, 1f);
                pose.popPose();
                // The ember dome reaches full height at c = 2/3.
                embers(pose, buffers, atlas, lit, Math.min(1f, c * 1.5f), 1f, time);
                flames(pose, buffers, pyre.flameTop(age), 1f - 0.6f * c, cover * (1f - 0.8f * fall), time, camYaw, false);
                // Over the collapse the glow sinks from 2.5 to 1.5, shrinks from 10 to 5 and dims
                // from 0.42 to 0.22.
                glow(pose, buffers, 2.5f - c, 10f - 5f * c, 0.42f - 0.2f * c, cam);
            }
            case EMBERS -> {
                // e is the fraction of the embers phase elapsed. heat = (1 - e)^0.6 stays high
                // longer before dropping; e = 0.5 gives about 0.66.
                float e = (age - pyre.blazeEnd() - DondoBlockEntity.COLLAPSE) / DondoBlockEntity.EMBERS;
                float heat = (float) Math.pow(1f - Mth.clamp(e, 0f, 1f), 0.6);
                stubs(pose, buffers, atlas, lit, heat);
                embers(pose, buffers, atlas, lit, 1f, heat, time);
                smallFlames(pose, buffers, heat, time, camYaw);
                // The sine term makes the glow alpha flicker between 85% and 100% of its
                // heat-scaled value.
                glow(pose, buffers, 0.4f, 4.5f, 0.3f * heat * (0.85f + 0.15f * Mth.sin(time * 0.13f)), cam);
            }
            case ASH -> {
                // Ash is drawn with world light and zero heat, so the stubs take their darkest
                // shade of 130.
                stubs(pose, buffers, atlas, light, 0f);
                ash(pose, buffers, atlas, light);
            }
            // Any other phase draws nothing but still reaches the pop below.
            default -> {}
        }

        pose.popPose();
    }

    /** The bamboo frame: leaning poles, plus a central pole with leaves and shide tied to it. */
    private void frame(PoseStack pose, MultiBufferSource buffers, Function<Identifier, TextureAtlasSprite> atlas, int light, float burn, float fall, float leafy) {
        // Bamboo, leaves and shide all share the one cutout buffer.
        VertexConsumer vc = buffers.getBuffer(SOLID);
        // Above a burn of 0.55 the poles swap to the burnt bamboo sprite.
        TextureAtlasSprite sprite = atlas.apply(burn > 0.55f ? BAMBOO_BURNT : BAMBOO);
        // Shade falls from 255 at burn 0 to 165 at burn 1 or more.
        int shade = (int) (255 - 90 * Mth.clamp(burn, 0f, 1f));
        Vector3f apex = new Vector3f(0, Dondo.APEX, 0);
        for (int i = 0; i < POLES; i++) {
            float a = poleAngle[i];
            Vector3f base = new Vector3f(Mth.cos(a) * poleRadius[i], 0f, Mth.sin(a) * poleRadius[i]);
            // tip = base + (apex - base)·lean. A base at radius 1.5 with lean 1.3 puts the tip
            // 0.45 past the centre on the far side, at 1.3·APEX high.
            Vector3f tip = new Vector3f(apex).sub(base).mul(poleLean[i]).add(base);
            if (fall > 0f) {
                // During the collapse each pole topples outward about its base.
                Vector3f out = new Vector3f(Mth.cos(a), 0f, Mth.sin(a));
                Vector3f rel = new Vector3f(tip).sub(base);
                // The fall angle is scaled by 1.2, 1.45 or 1.7 according to i % 3, so neighbouring
                // poles do not drop in step.
                float ang = fall * (1.2f + 0.25f * (i % 3));
                // out × up is a horizontal axis across the pole's outward direction. Rotating rel
                // by -ang about it swings the tip away from the centre.
                Vector3f axis = new Vector3f(out).cross(0, 1, 0).normalize();
                rel.rotateAxis(-ang, axis.x, axis.y, axis.z);
                tip = new Vector3f(base).add(rel);
                // Poles rotated past horizontal are held at 0.08 high, so they rest on the ground
                // instead of sinking below it.
                if (tip.y < 0.08f) tip.y = 0.08f;
            }
            pole(pose.last(), vc, sprite, base, tip, 0.07f, shade, light);
        }
        // The central pole and what hangs on it are skipped once the collapse is almost complete.
        if (fall < 0.99f) {
            pose.pushPose();
            // The rotation is applied before the pole, leaves and shide are drawn, so they all
            // fall together as one group; at fall 1 it would reach 1.45 rad.
            if (fall > 0f) pose.rotate(Axis.ZP.rotation(fall * 1.45f));
            Vector3f foot = new Vector3f(0, 0, 0);
            // The top is offset slightly off vertical. Its direction still has |y| above 0.95, so
            // pole builds its sides from the x axis.
            Vector3f top = new Vector3f(0.06f, 7.5f, 0.04f);
            pole(pose.last(), vc, sprite, foot, top, 0.08f, shade, light);
            // Leaves vanish once leafy drops to 0.02.
            if (leafy > 0.02f) {
                TextureAtlasSprite leaves = atlas.apply(LEAVES);
                // Leaf tint darkens with burn, down to about 102 at burn 1.
                int ls = (int) (255 * (1f - burn * 0.6f));
                for (int k = 0; k < 6; k++) {
                    // Leaves shrink from 0.62·leafy at k = 0 to 0.42·leafy at k = 5. They are
                    // stacked 0.24 apart from 6.30 up, each twisted 2.4 rad further around the
                    // pole.
                    float s = leafy * (0.62f - k * 0.04f);
                    pose.pushPose();
                    pose.translate(0.06, 6.30f + k * 0.24f, 0.04);
                    pose.rotate(Axis.YP.rotation(k * 2.4f + 0.5f));
                    pose.rotate(Axis.XP.rotation(-0.55f + k * 0.05f));
                    plane(pose.last(), vc, leaves, -s, 0f, s, s * 1.6f, ls, ls, ls, 255, light);
                    pose.popPose();
                }
            }
            // The shide disappear once burn reaches 0.6, just after the bamboo turns burnt.
            if (burn < 0.6f) {
                TextureAtlasSprite shide = atlas.apply(SHIDE);
                for (int k = 0; k < 4; k++) {
                    pose.pushPose();
                    pose.translate(0.06, 4.95f, 0.04);
                    // Four strips sit a quarter turn apart at height 4.95, each pushed 0.1 out
                    // from the pole.
                    pose.rotate(Axis.YP.rotation(k * Mth.HALF_PI + 0.4f));
                    pose.translate(0.0, 0.0, 0.1);
                    plane(pose.last(), vc, shide, -0.20f, 0f, 0.20f, 0.60f, 255, 255, 255, 255, light);
                    pose.popPose();
                }
            }
            pose.popPose();
        }
    }

    /** The straw cone: burnt straw below the fire front, fresh straw above, a top skirt and rope rings. */
    private void straw(PoseStack pose, MultiBufferSource buffers, Function<Identifier, TextureAtlasSprite> atlas, float cover, float front, int light, float burn) {
        VertexConsumer vc = buffers.getBuffer(SOLID);
        TextureAtlasSprite straw = atlas.apply(STRAW);
        TextureAtlasSprite top = atlas.apply(STRAW_TOP);
        TextureAtlasSprite burnt = atlas.apply(STRAW_BURNT);
        PoseStack.Pose p = pose.last();
        // With no front burnTo is 0; otherwise it is the front capped at cover, e.g. front 1.2 and
        // cover 3 give 1.2.
        float burnTo = front < 0 ? 0 : Math.min(front, cover);

        // The burnt band darkens from 255 to 135 as burn goes from 0 to 1.
        int dark = (int) (255 - 120 * Mth.clamp(burn, 0f, 1f));
        // Burnt heights of 0.01 or less draw no band.
        if (burnTo > 0.01f) {
            coneBand(p, vc, burnt, 0, burnTo, 0.06f, dark, dark, dark, light);
        }
        // Fresh straw, the char line and the top skirt only exist while part of the cone is still
        // unburnt.
        if (burnTo < cover) {
            // Glowing char line just above the burned part.
            if (front >= 0) {
                // The char line uses the fresh straw sprite tinted orange and is 0.35 tall. It
                // sits 0.01 further out than the other straw bands, so the two do not overlap on
                // the same surface.
                coneBand(p, vc, straw, burnTo, Math.min(cover, burnTo + 0.35f), 0.07f, 255, 150, 70, light);
            }
            // The fresh part starts above the char line while burning, and from the ground when
            // nothing has burned.
            float from = front >= 0 ? Math.min(cover, burnTo + 0.35f) : 0f;
            if (from < cover) {
                coneBand(p, vc, straw, from, cover, 0.06f, 255, 255, 255, light);
            }
            // The top skirt runs from just under the straw top to 0.45 above it and dims to 230
            // once a front exists.
            coneSkirt(p, vc, top, cover - 0.05f, cover + 0.45f, 0.12f, front >= 0 ? 230 : 255, light);
        }
        // The bottom skirt stays while unlit or until the burn climbs past 0.45.
        if (front < 0 || burnTo < 0.45f) {
            coneSkirt(p, vc, straw, 0f, 0.5f, 0.20f, 235, light);
        }

        TextureAtlasSprite rope = atlas.apply(ROPE);
        // There are two rope rings: one at 0.95 and one at min(2.3, cover - 0.45). A ring is
        // skipped below 0.5 (cover 0.9 puts the upper one at 0.45) or once burned over. A ring
        // within 0.4 above the front is darkened to 160.
        for (float y : new float[] {0.95f, Math.min(2.3f, cover - 0.45f)}) {
            if (y < 0.5f || (front >= 0 && y < burnTo)) continue;
            int c = front >= 0 && y < burnTo + 0.4f ? 160 : 255;
            coneBand(p, vc, rope, y, y + 0.14f, 0.10f, c, c, c, light);
        }
    }

    /** A vertical band of the cone's shell, split into rings of quads roughly every 0.6 blocks. */
    private static void coneBand(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite s, float y0, float y1, float out, int r, int g, int b, int light) {
        // Band count is the span over 0.6, rounded: a span of 1.5 gives round(2.5) = 3 bands of
        // 0.5, and a span of 0.2 rounds to 0 and is raised to 1.
        int bands = Math.max(1, Math.round((y1 - y0) / 0.6f));
        for (int j = 0; j < bands; j++) {
            float ya = y0 + (y1 - y0) * j / bands;
            float yb = y0 + (y1 - y0) * (j + 1) / bands;
            float ra = Dondo.coneRadius(ya) + out;
            float rb = Dondo.coneRadius(yb) + out;
            // V starts at the sprite's V1 at the band's bottom. A band 0.6 or taller spans the
            // whole sprite; shorter bands use a proportional part of it.
            float va = s.getV1(), vb = Mth.lerp(Math.min(1f, (yb - ya) / 0.6f), s.getV1(), s.getV0());
            for (int i = 0; i < SECTORS; i++) {
                float a0 = i * Mth.TWO_PI / SECTORS, a1 = (i + 1) * Mth.TWO_PI / SECTORS;
                // The bulge wobbles the radius by up to 5% per sector and band. The last sector's
                // far edge reuses sector 0's value sin(j·1.7), so the ring closes without a gap.
                float bulge0 = 1f + 0.05f * Mth.sin(i * 2.3f + j * 1.7f);
                float bulge1 = 1f + 0.05f * Mth.sin((i + 1) * 2.3f + j * 1.7f);
                if (i == SECTORS - 1) bulge1 = 1f + 0.05f * Mth.sin(j * 1.7f);
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                // The normal leans outward by cos(SLANT) and upward by sin(SLANT), so it stands at
                // right angles to the sloping shell.
                float nx = Mth.cos((a0 + a1) / 2) * Mth.cos(SLANT), nz = Mth.sin((a0 + a1) / 2) * Mth.cos(SLANT), ny = Mth.sin(SLANT);
                vertex(vc, p, c0 * ra * bulge0, ya, s0 * ra * bulge0, s.getU0(), va, r, g, b, 255, light, nx, ny, nz);
                vertex(vc, p, c1 * ra * bulge1, ya, s1 * ra * bulge1, s.getU1(), va, r, g, b, 255, light, nx, ny, nz);
                vertex(vc, p, c1 * rb * bulge1, yb, s1 * rb * bulge1, s.getU1(), vb, r, g, b, 255, light, nx, ny, nz);
                vertex(vc, p, c0 * rb * bulge0, yb, s0 * rb * bulge0, s.getU0(), vb, r, g, b, 255, light, nx, ny, nz);
            }
        }
    }

    /** A flared skirt ring around the cone between two heights. */
    private static void coneSkirt(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite s, float y0, float y1, float flare, int c, int light) {
        // The bottom edge flares out by the full amount and the top by 40% of it, so the skirt
        // tapers back toward the shell. Sectors are offset half a slice from coneBand, so the
        // seams do not line up.
        float ra = Dondo.coneRadius(y0) + flare, rb = Dondo.coneRadius(y1) + flare * 0.4f;
        for (int i = 0; i < SECTORS; i++) {
            float a0 = (i + 0.5f) * Mth.TWO_PI / SECTORS, a1 = (i + 1.5f) * Mth.TWO_PI / SECTORS;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            // The normal keeps a fixed 0.3 upward part and is not normalised.
            float nx = Mth.cos((a0 + a1) / 2), nz = Mth.sin((a0 + a1) / 2);
            vertex(vc, p, c0 * ra, y0, s0 * ra, s.getU0(), s.getV1(), c, c, c, 255, light, nx, 0.3f, nz);
            vertex(vc, p, c1 * ra, y0, s1 * ra, s.getU1(), s.getV1(), c, c, c, 255, light, nx, 0.3f, nz);
            vertex(vc, p, c1 * rb, y1, s1 * rb, s.getU1(), s.getV0(), c, c, c, 255, light, nx, 0.3f, nz);
            vertex(vc, p, c0 * rb, y1, s0 * rb, s.getU0(), s.getV0(), c, c, c, 255, light, nx, 0.3f, nz);
        }
    }

    /** The lit cracks webbing the cone below the burning front, glowing from within. */
    private static void glowCracks(PoseStack pose, MultiBufferSource buffers, float cover, float upTo, float strength, float time) {
        // Nothing is drawn for a sliver under 0.05 high or a near-zero strength.
        if (upTo <= 0.05f || strength <= 0.01f) return;
        VertexConsumer vc = buffers.getBuffer(ModRenderTypes.glow(CRACKS));
        PoseStack.Pose p = pose.last();
        // Crack bands are about 0.7 tall and sit 0.075 out, just outside the straw bands at 0.06
        // and 0.07.
        int bands = Math.max(1, Math.round(upTo / 0.7f));
        for (int j = 0; j < bands; j++) {
            float ya = upTo * j / bands, yb = upTo * (j + 1) / bands;
            float ra = Dondo.coneRadius(ya) + 0.075f, rb = Dondo.coneRadius(yb) + 0.075f;
            for (int i = 0; i < SECTORS; i++) {
                float a0 = i * Mth.TWO_PI / SECTORS, a1 = (i + 1) * Mth.TWO_PI / SECTORS;
                // Each quad pulses between 70% and 100% of strength, with its phase offset by
                // sector and band. Its green and blue are cut to 55% and 18% of red for an orange
                // tone.
                float pulse = strength * (0.7f + 0.3f * Mth.sin(time * 0.21f + i * 1.9f + j * 2.7f));
                int c = (int) (255 * Mth.clamp(pulse, 0f, 1f));
                int g = (int) (c * 0.55f), b = (int) (c * 0.18f);
                // Alternating sectors and bands sample different quarters of the crack texture.
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                // u0 and v0 are 0 or 0.5, picking one quarter of the crack texture.
                float u0 = (i % 2) * 0.5f, v0 = (j % 2) * 0.5f;
                vertex(vc, p, c0 * ra, ya, s0 * ra, u0, v0 + 0.5f, c, g, b, 255, 15728880, 0f, 1f, 0f);
                vertex(vc, p, c1 * ra, ya, s1 * ra, u0 + 0.5f, v0 + 0.5f, c, g, b, 255, 15728880, 0f, 1f, 0f);
                vertex(vc, p, c1 * rb, yb, s1 * rb, u0 + 0.5f, v0, c, g, b, 255, 15728880, 0f, 1f, 0f);
                vertex(vc, p, c0 * rb, yb, s0 * rb, u0, v0, c, g, b, 255, 15728880, 0f, 1f, 0f);
            }
        }
    }

    /**
     * The pyre's fire as billboarded flame sheets: a ring of tongues on the cone, plus either a
     * central body of flame with a ring at the foot, or flames just below the front while igniting.
     */
    private void flames(PoseStack pose, MultiBufferSource buffers, float top, float power, float cover, float time, float camYaw, boolean igniting) {
        if (power <= 0.02f || top <= 0.05f) return;
        // Both flame sprites are taken from the block atlas, so they work with the cull render
        // type over that atlas.
        TextureAtlasSprite f0 = Minecraft.getInstance().getAtlasManager().get(ModelBakery.FIRE_0);
        TextureAtlasSprite f1 = Minecraft.getInstance().getAtlasManager().get(ModelBakery.FIRE_1);
        VertexConsumer vc = buffers.getBuffer(RenderTypes.entityCutoutCull(TextureAtlas.LOCATION_BLOCKS));

        // Tongues spread around and up the cone's side.
        int tongues = igniting ? 12 : 16;
        for (int i = 0; i < tongues; i++) {
            // Tongues are spread evenly around the cone, with an extra 0, 0.21 or 0.42 rad offset
            // by i % 3.
            float a = i * Mth.TWO_PI / tongues + 0.21f * (i % 3);
            // Multiplying by 7 mod 12, or 5 mod 16, visits every step once because the numbers
            // share no factor. This scatters the heights instead of stacking them in order; e.g.
            // igniting tongue 1 sits at 7/12 of the top. Tongues above the top are skipped.
            float y = igniting
                    ? top * (i * 7 % tongues) / tongues
                    : Dondo.APEX * (i * 5 % tongues) / tongues * 0.85f;
            if (y > top) continue;
            float r = Dondo.coneRadius(y) + 0.12f;
            // (i·13) % 5 varies the width factor from 0.8 to 1.04.
            float w = (igniting ? 0.9f : 1.35f) * power * (0.8f + 0.3f * ((i * 13) % 5) / 5f);
            // Height swings ±0.3 around 0.85 with time, each tongue offset by its index.
            float h = (igniting ? 1.2f : 2.2f) * power * (0.85f + 0.3f * Mth.sin(time * 0.15f + i));
            flameSheet(pose, vc, i % 2 == 0 ? f0 : f1, Mth.cos(a) * r, y - 0.15f, Mth.sin(a) * r, w, h, camYaw, time + i * 7);
        }

        if (!igniting) {
            // The central body of flame, wide at its base and rising to the flame top.
            float base = 2.4999998f;
            float h = (top - base) * power;
            for (int k = 0; k < 4; k++) {
                // The four sheets circle the centre slowly at offsets from 0.21 to 0.48. Each is
                // 0.25 higher and narrower than the last: 2.6, 2.25, 1.9 and 1.55 times power.
                float a = k * Mth.HALF_PI + time * 0.02f;
                float off = 0.35f + 0.15f * k;
                flameSheet(pose, vc, k % 2 == 0 ? f0 : f1,
                        Mth.cos(a) * off * 0.6f, base + k * 0.25f, Mth.sin(a) * off * 0.6f,
                        (2.6f - k * 0.35f) * power, h * (1f - k * 0.12f), camYaw, time * 1.3f + k * 11);
            }
            // A ring of flames around the foot.
            for (int k = 0; k < 6; k++) {
                // Six foot flames sit 60° apart at the base radius, with the sprite order swapped
                // from the other groups.
                float a = k * Mth.TWO_PI / 6 + 0.5f;
                flameSheet(pose, vc, k % 2 == 0 ? f1 : f0,
                        Mth.cos(a) * Dondo.BASE_RADIUS, -0.05f, Mth.sin(a) * Dondo.BASE_RADIUS, 1.6f * power, 1.5f * power, camYaw, time + k * 5);
            }
        } else if (cover > 0f) {
            // Flames just below the fire front.
            for (int k = 0; k < 6; k++) {
                // These six sit 0.6 below the flame top, clamped at the ground, and drift slowly
                // around the cone.
                float a = k * Mth.TWO_PI / 6 + time * 0.01f;
                float y = Math.max(0f, top - 0.6f);
                float r = Dondo.coneRadius(y) + 0.10f;
                flameSheet(pose, vc, k % 2 == 0 ? f0 : f1, Mth.cos(a) * r, y - 0.3f, Mth.sin(a) * r, 1f * power, 1.1f * power, camYaw, time + k * 3);
            }
        }
    }

    /**
     * Sparse small flames over the embers. Each tongue flickers on its own rhythm and drops out
     * more often as the heat fades.
     */
    private void smallFlames(PoseStack pose, MultiBufferSource buffers, float heat, float time, float camYaw) {
        // Below 0.15 heat no small flames are drawn.
        if (heat < 0.15f) return;
        TextureAtlasSprite f0 = Minecraft.getInstance().getAtlasManager().get(ModelBakery.FIRE_0);
        TextureAtlasSprite f1 = Minecraft.getInstance().getAtlasManager().get(ModelBakery.FIRE_1);
        VertexConsumer vc = buffers.getBuffer(RenderTypes.entityCutoutCull(TextureAtlas.LOCATION_BLOCKS));
        int tongues = 7;
        for (int k = 0; k < tongues; k++) {
            // Each tongue has its own frequency, 0.05 + 0.013k, and its own phase offset of 2.1k.
            float flicker = Mth.sin(time * (0.05f + k * 0.013f) + k * 2.1f);
            // Hidden while the flicker is low; the threshold rises as the heat fades.
            if (flicker < 0.1f - heat * 0.6f) continue;
            float a = k * 2.4f;
            // Successive tongues step 2.4 rad around the centre, at radii of 0.25, 0.6 or 0.95.
            float r = 0.25f + (k % 3) * 0.35f;
            // Size runs from 0.7 at full heat and full flicker down to about 0.24 at 0.15 heat
            // with the flicker at or below 0.
            float s = (0.35f + 0.35f * heat) * (0.6f + 0.4f * Math.max(0f, flicker));
            // The base height 0.10 + 0.3·(1 - r/1.2) lifts inner tongues higher; r = 0.25 sits at
            // about 0.34 and r = 0.95 at about 0.16.
            flameSheet(pose, vc, k % 2 == 0 ? f0 : f1,
                    Mth.cos(a) * r, 0.10f + 0.3f * (1f - r / 1.2f), Mth.sin(a) * r,
                    s, s * 1.3f, camYaw, time + k);
        }
    }

    /** One flame sheet rising from (x, y, z), turned toward the camera, swaying at the tip. */
    private static void flameSheet(PoseStack pose, VertexConsumer vc, TextureAtlasSprite s, float x, float y, float z, float w, float h, float camYaw, float phase) {
        pose.pushPose();
        pose.translate(x, y, z);
        // The quad lies in local XY facing +z, and turning it by camYaw about Y points that face
        // at the camera horizontally while keeping the sheet upright.
        pose.rotate(Axis.YP.rotation(camYaw));
        PoseStack.Pose p = pose.last();
        // Sway moves only the top edge, by up to 12% of the width.
        float sway = 0.12f * w * Mth.sin(phase * 0.17f);
        float hw = w / 2;
        int light = 15728880;
        vertex(vc, p, -hw, 0, 0, s.getU0(), s.getV1(), 255, 255, 255, 255, light, 0, 1, 0);
        vertex(vc, p, hw, 0, 0, s.getU1(), s.getV1(), 255, 255, 255, 255, light, 0, 1, 0);
        vertex(vc, p, hw + sway, h, 0, s.getU1(), s.getV0(), 255, 255, 255, 255, light, 0, 1, 0);
        vertex(vc, p, -hw + sway, h, 0, s.getU0(), s.getV0(), 255, 255, 255, 255, light, 0, 1, 0);
        pose.popPose();
    }

    /** A soft camera-facing glow of the given size at height y. */
    private static void glow(PoseStack pose, MultiBufferSource buffers, float y, float size, float a, Vec3 cam) {
        if (a <= 0.01f) return;
        VertexConsumer vc = buffers.getBuffer(ModRenderTypes.glow(GLOW));
        pose.pushPose();
        pose.translate(0, y, 0);
        // Unlike the yaw-only flame sheets, the full camera rotation is applied here, so the quad
        // faces the camera from any pitch.
        pose.rotate(Minecraft.getInstance().gameRenderer.mainCamera().rotation());
        PoseStack.Pose p = pose.last();
        float h = size / 2;
        // Alpha is folded into the orange colour channels and the vertex alpha stays at 255.
        int r = (int) (255 * a), g = (int) (120 * a), b = (int) (40 * a);
        int light = 15728880;
        vertex(vc, p, -h, -h, 0, 0, 1, r, g, b, 255, light, 0, 0, 1);
        vertex(vc, p, h, -h, 0, 1, 1, r, g, b, 255, light, 0, 0, 1);
        vertex(vc, p, h, h, 0, 1, 0, r, g, b, 255, light, 0, 0, 1);
        vertex(vc, p, -h, h, 0, 0, 0, r, g, b, 255, light, 0, 0, 1);
        pose.popPose();
    }

    /** The glowing heap: a low dome of embers with lit seams pulsing over it while hot. */
    private void embers(PoseStack pose, MultiBufferSource buffers, Function<Identifier, TextureAtlasSprite> atlas, int light, float grow, float heat, float time) {
        // The heap rises to 0.5 high at full growth over a 1.45 radius.
        float h = 0.5f * grow;
        dome(pose.last(), buffers.getBuffer(SOLID), atlas.apply(EMBERS), 1.45f, h, 255, 255, 255, light);
        if (heat > 0.02f) {
            VertexConsumer vc = buffers.getBuffer(ModRenderTypes.glow(CRACKS));
            PoseStack.Pose p = pose.last();
            // A faint quilt of lit seams lying over the dome.
            int rings = 3;
            for (int j = 0; j < rings; j++) {
                // Seam rings follow the dome's profile h·(1 - (r/1.45)²), lifted 0.02 so they sit
                // just above the dome surface; ring edges fall at 1.45, about 0.97, about 0.48 and
                // 0.
                float r0 = 1.45f * (1f - (float) j / rings);
                float r1 = 1.45f * (1f - (float) (j + 1) / rings);
                float y0 = h * (1f - r0 / 1.45f * (r0 / 1.45f)) + 0.02f;
                float y1 = h * (1f - r1 / 1.45f * (r1 / 1.45f)) + 0.02f;
                for (int i = 0; i < SECTORS; i++) {
                    float a0 = i * Mth.TWO_PI / SECTORS, a1 = (i + 1) * Mth.TWO_PI / SECTORS;
                    // The seams pulse between 10% and 100% of heat, each with its own offset.
                    float pulse = heat * (0.55f + 0.45f * Mth.sin(time * 0.09f + i * 2.3f + j * 1.1f));
                    int c = (int) (255 * Mth.clamp(pulse, 0f, 1f));
                    int g = (int) (c * 0.45f), b = (int) (c * 0.12f);
                    float u0 = (i % 2) * 0.5f, v0 = (j % 2) * 0.5f;
                    vertex(vc, p, Mth.cos(a0) * r0, y0, Mth.sin(a0) * r0, u0, v0, c, g, b, 255, 15728880, 0f, 1f, 0f);
                    vertex(vc, p, Mth.cos(a1) * r0, y0, Mth.sin(a1) * r0, u0 + 0.5f, v0, c, g, b, 255, 15728880, 0f, 1f, 0f);
                    vertex(vc, p, Mth.cos(a1) * r1, y1, Mth.sin(a1) * r1, u0 + 0.5f, v0 + 0.5f, c, g, b, 255, 15728880, 0f, 1f, 0f);
                    vertex(vc, p, Mth.cos(a0) * r1, y1, Mth.sin(a0) * r1, u0, v0 + 0.5f, c, g, b, 255, 15728880, 0f, 1f, 0f);
                }
            }
        }
    }

    /** The leftover ash mound. */
    private void ash(PoseStack pose, MultiBufferSource buffers, Function<Identifier, TextureAtlasSprite> atlas, int light) {
        // The ash is a fixed dome 0.32 high over a 1.4 radius.
        dome(pose.last(), buffers.getBuffer(SOLID), atlas.apply(ASH), 1.4f, 0.32f, 255, 255, 255, light);
    }

    /** Charred pole stubs lying on the ground, lighter while still hot. */
    private void stubs(PoseStack pose, MultiBufferSource buffers, Function<Identifier, TextureAtlasSprite> atlas, int light, float heat) {
        VertexConsumer vc = buffers.getBuffer(SOLID);
        TextureAtlasSprite burnt = atlas.apply(BAMBOO_BURNT);
        // Stub shade rises from 130 when cold to 190 at full heat.
        int c = (int) (130 + 60 * heat);
        // Stepping by 2 draws a stub for every other pole, five in all.
        for (int i = 0; i < POLES; i += 2) {
            float a = poleAngle[i] + 0.2f;
            Vector3f from = new Vector3f(Mth.cos(a) * 0.50f, 0.12f, Mth.sin(a) * 0.50f);
            // The outer end's x and z use angles 0.15 rad apart, so each stub is skewed. Its
            // length is 1.6, 1.9 or 2.2 by i % 3, and it slopes from 0.12 down to 0.07 high.
            Vector3f to = new Vector3f(Mth.cos(a) * (1.6f + (i % 3) * 0.3f), 0.07f, Mth.sin(a + 0.15f) * (1.6f + (i % 3) * 0.3f));
            pole(pose.last(), vc, burnt, from, to, 0.065f, c, light);
        }
    }

    /** A low dome built from three concentric rings of quads, highest at the centre. */
    private static void dome(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite s, float radius, float height, int r, int g, int b, int light) {
        int rings = 3;
        for (int j = 0; j < rings; j++) {
            // Heights follow height·(1 - (r/radius)²): the rim sits at 0, 2/3 of the radius at 5/9
            // of the height, 1/3 at 8/9, and the centre at full height. The innermost ring's inner
            // radius is 0, so its quads narrow to points at the centre.
            float r0 = radius * (1f - (float) j / rings), r1 = radius * (1f - (float) (j + 1) / rings);
            float y0 = height * (1f - r0 / radius * (r0 / radius)), y1 = height * (1f - r1 / radius * (r1 / radius));
            for (int i = 0; i < SECTORS; i++) {
                float a0 = i * Mth.TWO_PI / SECTORS, a1 = (i + 1) * Mth.TWO_PI / SECTORS;
                // Normals point mostly up, with a 0.4 outward lean.
                float nx = Mth.cos((a0 + a1) / 2) * 0.4f, nz = Mth.sin((a0 + a1) / 2) * 0.4f;
                vertex(vc, p, Mth.cos(a0) * r0, y0, Mth.sin(a0) * r0, s.getU0(), s.getV1(), r, g, b, 255, light, nx, 0.9f, nz);
                vertex(vc, p, Mth.cos(a1) * r0, y0, Mth.sin(a1) * r0, s.getU1(), s.getV1(), r, g, b, 255, light, nx, 0.9f, nz);
                vertex(vc, p, Mth.cos(a1) * r1, y1, Mth.sin(a1) * r1, s.getU1(), s.getV0(), r, g, b, 255, light, nx, 0.9f, nz);
                vertex(vc, p, Mth.cos(a0) * r1, y1, Mth.sin(a0) * r1, s.getU0(), s.getV0(), r, g, b, 255, light, nx, 0.9f, nz);
            }
        }
    }

    /** The offerings on the pyre: kadomatsu in a ring around it, everything else against the shell. */
    private void decorations(DondoBlockEntity pyre, PoseStack pose, MultiBufferSource buffers, int light, float cover, float burnedUpTo) {
        List<ItemStack> offerings = new ArrayList<>();
        // Only stacked items that pass isOffering count, and only the first 16 of those are drawn.
        for (ItemStack s : pyre.stacked()) if (Dondo.isOffering(s)) offerings.add(s);
        int kadomatsu = 0, other = 0;
        for (int i = 0; i < offerings.size() && i < 16; i++) {
            ItemStack stack = offerings.get(i);
            if (stack.is(ModItems.KADOMATSU.get())) {
                // Kadomatsu stand around the outside, tilted toward the pyre, until the burn passes 0.3.
                float a = 0.6f + kadomatsu * 2.39996f;
                kadomatsu++;
                // Kadomatsu hide once the burn passes 0.3; UNLIT passes -1, so they always show
                // before ignition.
                if (burnedUpTo > 0.3f) continue;
                float r = 1.77f;
                pose.pushPose();
                pose.translate(Mth.cos(a) * r, 0f, Mth.sin(a) * r);
                pose.rotate(Axis.YP.rotation(-(a + Mth.HALF_PI)));
                pose.rotate(Axis.XP.rotation(0.24f));
                pose.scale(0.85f, 0.85f, 0.85f);
                // After scaling, this shifts the unit block model so it stands centred on the
                // spot.
                pose.translate(-0.5, 0, -0.5);
                // The lower half of the two-part block is drawn, facing north before the rotations
                // above.
                BlockState state = ModBlocks.KADOMATSU.get().defaultBlockState()
                        .setValue(KadomatsuBlock.FACING, Direction.NORTH)
                        .setValue(KadomatsuBlock.HALF, DoubleBlockHalf.LOWER);
                StandaloneModels.renderBlock(state, pose, buffers, light, OverlayTexture.NO_OVERLAY);
                pose.popPose();
                continue;
            }
            // Other offerings lean against the shell, yorishiro a little higher; each hides once the burn reaches it.
            float a = 2.0f + other * 2.39996f;
            // Yorishiro alternate between 1.5 and 2.0 high; other items cycle through 0.7, 1.25,
            // 1.8 and 2.35.
            float y = stack.is(ModTags.Items.YORISHIRO) ? 1.5f + (other % 2) * 0.5f : 0.7f + (other % 4) * 0.55f;
            other++;
            // Items too close to the straw top drop to 0.4 below it, but never under 0.5; e.g.
            // cover 2 moves y = 2.35 to 1.6.
            if (y > cover - 0.2f) y = Math.max(0.5f, cover - 0.4f);
            // An item hides once the burnt part is within 0.2 below it.
            if (y < burnedUpTo + 0.2f) continue;
            // Items sit 0.07 outside the shell at their height.
            float r = Dondo.coneRadius(y) + 0.07f;
            pose.pushPose();
            pose.translate(Mth.cos(a) * r, y, Mth.sin(a) * r);
            pose.rotate(Axis.YP.rotation(-(a + Mth.HALF_PI)));
            // Lie along the cone's slanted shell.
            pose.rotate(Axis.XP.rotation(SLANT));
            if (stack.is(ModItems.SHIMEKAZARI.get())) {
                pose.scale(1.05f, 1.05f, 1.05f);
                // The block model is centred and pushed one unit back along local z.
                pose.translate(-0.5, -0.5, -1.0);
                StandaloneModels.renderBlock(ModBlocks.SHIMEKAZARI.get().defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
            } else {
                pose.translate(0, 0, -0.05);
                pose.rotate(Axis.YP.rotation((float) Math.PI));
                // other has already been incremented here, so the tilt cycles -0.3, 0 and +0.3 rad
                // starting from 0 for the first item.
                pose.rotate(Axis.ZP.rotation(0.3f * (other % 3 - 1)));
                pose.scale(0.65f, 0.65f, 0.65f);
                // The seed is the block position's packed long cast to int plus the offering
                // index, so each item gets a stable, distinct seed.
                ItemDraw.render(stack, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY, pose, buffers, pyre.getLevel(), (int) pyre.getBlockPos().asLong() + i);
            }
            pose.popPose();
        }
    }

    /** A square-sectioned pole of the given half-width between two points. */
    private static void pole(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite s, Vector3f a, Vector3f b, float half, int shade, int light) {
        Vector3f d = new Vector3f(b).sub(a);
        float length = d.length();
        // Zero-length poles are skipped, which also keeps the divide below from dividing by zero.
        if (length < 0.001f) return;
        d.div(length);
        // u is a perpendicular taken from the up axis; near-vertical poles (|d.y| ≥ 0.95) use the
        // x axis instead, where the cross with up would be almost zero.
        Vector3f u = Math.abs(d.y) < 0.95f ? new Vector3f(d).cross(0, 1, 0).normalize() : new Vector3f(d).cross(1, 0, 0).normalize();
        Vector3f w = new Vector3f(d).cross(u).normalize();
        // There is one segment per block of length, rounded up: a length of 2.3 gives 3 segments
        // of about 0.77.
        int segments = Math.max(1, (int) Math.ceil(length));
        for (int k = 0; k < segments; k++) {
            float t0 = length * k / segments, t1 = length * (k + 1) / segments;
            float vSpan = t1 - t0;
            // V starts at V0 and spans the segment's length in blocks, capped at the full sprite.
            float v0 = s.getV0(), v1 = Mth.lerp(Math.min(1f, vSpan), s.getV0(), s.getV1());
            Vector3f p0 = new Vector3f(d).mul(t0).add(a), p1 = new Vector3f(d).mul(t1).add(a);
            for (int f = 0; f < 4; f++) {
                Vector3f n = switch (f) {
                    case 0 -> new Vector3f(u);
                    case 1 -> new Vector3f(w);
                    case 2 -> new Vector3f(u).negate();
                    default -> new Vector3f(w).negate();
                };
                // Each face is centred half out along its normal n and spans ±half along n × d.
                Vector3f side = new Vector3f(n).cross(d).normalize();
                Vector3f o = new Vector3f(n).mul(half), e = new Vector3f(side).mul(half);
                float x0 = p0.x + o.x - e.x, y0 = p0.y + o.y - e.y, z0 = p0.z + o.z - e.z;
                float x1 = p0.x + o.x + e.x, y1 = p0.y + o.y + e.y, z1 = p0.z + o.z + e.z;
                float x2 = p1.x + o.x + e.x, y2 = p1.y + o.y + e.y, z2 = p1.z + o.z + e.z;
                float x3 = p1.x + o.x - e.x, y3 = p1.y + o.y - e.y, z3 = p1.z + o.z - e.z;
                // The four faces each take one quarter of the sprite's U range.
                float uu0 = Mth.lerp(f * 0.25f, s.getU0(), s.getU1());
                float uu1 = Mth.lerp(f * 0.25f + 0.25f, s.getU0(), s.getU1());
                vertex(vc, p, x0, y0, z0, uu0, v1, shade, shade, shade, 255, light, n.x, n.y, n.z);
                vertex(vc, p, x1, y1, z1, uu1, v1, shade, shade, shade, 255, light, n.x, n.y, n.z);
                vertex(vc, p, x2, y2, z2, uu1, v0, shade, shade, shade, 255, light, n.x, n.y, n.z);
                vertex(vc, p, x3, y3, z3, uu0, v0, shade, shade, shade, 255, light, n.x, n.y, n.z);
            }
        }
    }

    /** A single flat quad in the local XY plane. */
    private static void plane(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite s, float x0, float y0, float x1, float y1, int r, int g, int b, int a, int light) {
        // The corners run counter-clockwise from the bottom-left with a +z normal, matching the
        // order the other quads use.
        vertex(vc, p, x0, y0, 0, s.getU0(), s.getV1(), r, g, b, a, light, 0, 0, 1);
        vertex(vc, p, x1, y0, 0, s.getU1(), s.getV1(), r, g, b, a, light, 0, 0, 1);
        vertex(vc, p, x1, y1, 0, s.getU1(), s.getV0(), r, g, b, a, light, 0, 0, 1);
        vertex(vc, p, x0, y1, 0, s.getU0(), s.getV0(), r, g, b, a, light, 0, 0, 1);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float v, int r, int g, int b, int a, int light, float nx, float ny, float nz) {
        // The pose is applied to both the position and the normal, and the overlay is always
        // NO_OVERLAY.
        vc.addVertex(p, x, y, z).setColor(r, g, b, a).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, nx, ny, nz);
    }

    public AABB getRenderBoundingBox(DondoBlockEntity pyre) {
        // The box spreads 2.5 blocks out on each side and reaches 13 blocks up, so the tall frame
        // and flames stay inside it.
        return new AABB(pyre.getBlockPos()).inflate(2.5, 0, 2.5)
                .expandTowards(0, 13.0, 0);
    }

    public boolean shouldRenderOffScreen() {
        // This keeps the pyre drawn when its block origin is outside the view.
        return true;
    }

    public int getViewDistance() {
        // This returns a view distance of 160.
        return 160;
    }
}
