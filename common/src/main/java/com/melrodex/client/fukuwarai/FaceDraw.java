/*
 * Draws fukuwarai pieces as flat textured quads on the local y=0 plane: the face sheet, each
 * cut-out part, and a verdict stamp with a kanji. Positions use a 64-unit sheet space, mapped onto
 * a scale-sized square centered on the pose origin; callers supply the pose, buffers and light.
 * Part and seal drawing push and pop the pose, leaving the caller's stack as it was.
 */
package com.melrodex.client.fukuwarai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.fukuwarai.Fukuwarai;
import com.melrodex.fukuwarai.FukuwaraiFace;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.TextDraw;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Shared face-geometry drawing for fukuwarai: each part is a flat textured card on the sheet plane.
 */
public final class FaceDraw {
    public static final Identifier FACE = MelroDex.id("textures/misc/fukuwarai_face.png");
    public static final Identifier STAMP = MelroDex.id("textures/misc/fukuwarai_stamp.png");

    /**
     * Indexed by Fukuwarai.Kind ordinal in texture(), so the order must follow the enum's
     * declaration order and cover every kind.
     */
    private static final Identifier[] PARTS = {
            MelroDex.id("textures/misc/fukuwarai_brow.png"),
            MelroDex.id("textures/misc/fukuwarai_eye.png"),
            MelroDex.id("textures/misc/fukuwarai_nose.png"),
            MelroDex.id("textures/misc/fukuwarai_mouth.png")};
    /**
     * Indexed by Verdict ordinal, with the same ordering rule as PARTS.
     */
    private static final String[] SEALS = {"美", "良", "変", "笑", "異"};
    /**
     * Stamp center and side length, in the 64-unit sheet space.
     */
    private static final float SEAL_U = 9f;
    private static final float SEAL_V = 55f;
    private static final float SEAL_SIZE = 10f;

    private FaceDraw() {
    }

    public static Identifier texture(Fukuwarai.Kind kind) {
        return PARTS[kind.ordinal()];
    }

    /** The paper sheet, centered. */
    public static void sheet(PoseStack pose, MultiBufferSource buffers, float scale, int light) {
        flat(pose, buffers.getBuffer(ModRenderTypes.entityCutout(FACE)), -scale / 2, -scale / 2, scale, scale, light, 0xFFFFFFFF);
    }

    /** One cut-out part at its sheet-local position (origin at the sheet's center). */
    public static void part(PoseStack pose, MultiBufferSource buffers, FukuwaraiFace.Part part,
                            float scale, float lift, int light) {
        // Parts taken from a face are drawn opaque and untinted.
        part(pose, buffers, part.kind(), part.u(), part.v(), part.rot(), scale, lift, light, 0xFFFFFFFF, false);
    }

    /** One cut-out part with a tint and an optional translucent pass. */
    public static void part(PoseStack pose, MultiBufferSource buffers, Fukuwarai.Kind kind,
                            float u, float v, float rot, float scale, float lift, int light, int argb, boolean ghost) {
        pose.pushPose();
        // Maps sheet coordinates to the centered plane, so u = 32 lands at x = 0 and u = 0 at
        // −scale/2; lift raises the part off the sheet.
        pose.translate((u / 64f - 0.5f) * scale, lift, (v / 64f - 0.5f) * scale);
        pose.rotate(Axis.YP.rotationDegrees(-rot));
        // Card size comes from the kind's size in the same 64-unit space; w = 16 at scale 1 gives
        // a card a quarter block wide.
        float w = kind.w / 64f * scale;
        float h = kind.h / 64f * scale;
        // ghost selects the translucent render type so the alpha in argb can fade the part;
        // otherwise the cutout type is used.
        RenderType type = ghost ? ModRenderTypes.entityTranslucent(texture(kind)) : ModRenderTypes.entityCutout(texture(kind));
        flat(pose, buffers.getBuffer(type), -w / 2, -h / 2, w, h, light, argb);
        pose.popPose();
    }

    /** The verdict stamp and its kanji, placed near a corner of the sheet. */
    public static void seal(PoseStack pose, MultiBufferSource buffers, Fukuwarai.Verdict verdict, float scale, int light) {
        // At scale 1 the stamp is 10/64 wide and centered near x = −0.36, z = 0.36 from the
        // sheet's center.
        float side = SEAL_SIZE / 64f * scale;
        float x = (SEAL_U / 64f - 0.5f) * scale;
        float z = (SEAL_V / 64f - 0.5f) * scale;
        pose.pushPose();
        pose.translate(x, 0, z);
        pose.rotate(Axis.YP.rotationDegrees(8));
        flat(pose, buffers.getBuffer(ModRenderTypes.entityCutout(STAMP)), -side / 2, -side / 2, side, side, light, 0xFFFFFFFF);
        // Draw the verdict kanji on top of the stamp.
        Font font = Minecraft.getInstance().font;
        Component ink = Component.literal(SEALS[verdict.ordinal()]);
        // Scales the font so a line of text is 62% of the stamp's side.
        float textScale = side * 0.62f / font.lineHeight;
        // A tiny lift keeps the text just above the stamp quad, and the 90° X rotation lays the
        // font's upright text plane flat on the sheet.
        pose.translate(0, 0.0015f, 0);
        pose.rotate(Axis.XP.rotationDegrees(90));
        pose.scale(textScale, textScale, -textScale);
        // Offsets by half the text width and line height to center the kanji on the stamp.
        TextDraw.text(font, ink, -font.width(ink) / 2f, -font.lineHeight / 2f + 0.5f,
                0xFFC0242C, false, pose.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, light);
        pose.popPose();
    }

    /** A unit sprite (UVs 0..1) as one textured quad on the y=0 plane; {@code argb} multiplies the texture. */
    static void flat(PoseStack pose, VertexConsumer vertex, float x, float z, float w, float h, int light, int argb) {
        PoseStack.Pose last = pose.last();
        // The unsigned shift keeps alpha in 0..255, so 0xFFFFFFFF gives 255 rather than a negative
        // value.
        int a = argb >>> 24;
        int r = argb >> 16 & 0xff;
        int g = argb >> 8 & 0xff;
        int b = argb & 0xff;
        // Corners run from (x, z+h) round to (x, z) with v = 1 on the z+h edge, so the texture's
        // top row lands at the smaller z; every normal points up.
        vertex.addVertex(last, x, 0, z + h).setColor(r, g, b, a).setUv(0, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0, 1, 0);
        vertex.addVertex(last, x + w, 0, z + h).setColor(r, g, b, a).setUv(1, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0, 1, 0);
        vertex.addVertex(last, x + w, 0, z).setColor(r, g, b, a).setUv(1, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0, 1, 0);
        vertex.addVertex(last, x, 0, z).setColor(r, g, b, a).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0, 1, 0);
    }
}
