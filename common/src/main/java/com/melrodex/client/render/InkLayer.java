/*
 * Draws ink marks on a living entity's face as an extra render layer. For each render state it
 * finds the entity, asks HanetsukiClient how many marks it carries, moves into the head's pose and
 * writes flat quads through Brush, one thin quad per straight segment. Every vertex samples the
 * same texel of a block atlas sprite, so the texture gives one flat colour. Head lookup goes
 * through a per-class reflection cache shared by all layer instances.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.client.hanetsuki.HanetsukiClient;
import com.melrodex.hanetsuki.Hanetsuki;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.RenderStateEntity;
import com.melrodex.platform.client.SubmitBuffers;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Hanetsuki ink on the loser's face: one brush mark per lost point, up to {@link Hanetsuki#MAX_INK}
 * (a circle, a cross, a ring round the eye, then whiskers). Works on any model with a head; the
 * head is found at run time, since villagers and players share no model type.
 */
public class InkLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends RenderLayer<S, M> {
    /** A plain black block texture; only its centre texel is used, so the marks are solid ink. */
    private static final Identifier INK = Identifier.withDefaultNamespace("block/black_concrete");
    /** Stroke width and the face plane (just over a hat layer), in head pixels. */
    private static final float STROKE = 0.55f;
    private static final float FACE_Z = -4.6f;
    /** The head getter per model class; empty for models without one. */
    private static final Map<Class<?>, Optional<Method>> HEADS = new ConcurrentHashMap<>();

    public InkLayer(RenderLayerParent<S, M> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, S state,
                       float yRot, float xRot) {
        // All vertices pass through this wrapper, which is flushed once after every mark is drawn.
        SubmitBuffers buffers = new SubmitBuffers(collector);
        draw(poseStack, buffers, packedLight, state);
        buffers.flush();
    }

    private void draw(PoseStack poseStack, MultiBufferSource buffers, int packedLight, S state) {
        Entity entity = RenderStateEntity.entity(state);
        // These returns come before the pose is pushed, so every path that pushes also pops.
        if (entity == null || entity.isInvisible()) return;
        // The count is capped at MAX_INK; past 4 marks nothing further is drawn below.
        int marks = Math.min(HanetsukiClient.ink(entity.getId()), Hanetsuki.MAX_INK);
        if (marks <= 0) return;
        ModelPart head = head(getParentModel());
        // A humanoid face spans 8 pixels up from the neck; a villager's 10.
        float top = getParentModel() instanceof HumanoidModel<?> ? -8f : -10f;

        poseStack.pushPose();
        // Without a head the marks are drawn in the pose as it stands, so they do not follow head
        // turns.
        if (head != null) head.translateAndRotate(poseStack);
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer vc = buffers.getBuffer(ModRenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS));
        TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager()
                .getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(INK);
        float u = (sprite.getU0() + sprite.getU1()) / 2f, v = (sprite.getV0() + sprite.getV1()) / 2f;
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0f);
        Brush brush = new Brush(vc, pose, u, v, packedLight, overlay);
        // Heights as fractions of the face, from the chin (0) up.
        float cheek = top * 0.3f, eye = top * 0.55f, lip = top * 0.18f;
        // Marks build up: each count keeps the earlier ones, so 3 marks draws the cheek ring, the
        // cross and the eye ring.
        if (marks >= 1) brush.ring(-2.2f, cheek, 1.2f);
        if (marks >= 2) {
            brush.line(1.2f, cheek - 1.1f, 3.2f, cheek + 1.1f);
            brush.line(1.2f, cheek + 1.1f, 3.2f, cheek - 1.1f);
        }
        if (marks >= 3) brush.ring(2.0f, eye, 1.6f);
        if (marks >= 4) {
            // side -1 then 1 mirrors the whiskers, two per side, running from 0.6 to 3.4 out from
            // the middle.
            for (int side = -1; side <= 1; side += 2) {
                brush.line(side * 0.6f, lip, side * 3.4f, lip - 0.6f);
                brush.line(side * 0.6f, lip + 0.5f, side * 3.4f, lip + 0.9f);
            }
        }
        // Restores the pose, so the parent's later layers do not see the head transform.
        poseStack.popPose();
    }

    /** The model's head: a humanoid's, or any model's public {@code getHead()}; null if it has none. */
    @Nullable
    private static ModelPart head(Object model) {
        if (model instanceof HumanoidModel<?> humanoid) return humanoid.getHead();
        // Keyed by concrete model class. getMethod finds public methods only, inherited ones
        // included, and a getter not returning a ModelPart counts as none. Optional stands in for
        // absence because ConcurrentHashMap holds no null values; caching empties stops repeat
        // lookups.
        Optional<Method> getter = HEADS.computeIfAbsent(model.getClass(), type -> {
            try {
                Method m = type.getMethod("getHead");
                return ModelPart.class.isAssignableFrom(m.getReturnType()) ? Optional.of(m) : Optional.empty();
            } catch (NoSuchMethodException e) {
                return Optional.empty();
            }
        });
        if (getter.isEmpty()) return null;
        try {
            return (ModelPart) getter.get().invoke(model);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Strokes on the face plane, in head pixels, facing out of the face. */
    private record Brush(VertexConsumer vc, PoseStack.Pose pose, float u, float v, int light, int overlay) {
        /**
         * A 12-sided polygon of separate line quads, each side 2 × radius × sin 15°, about 0.62
         * for radius 1.2.
         */
        void ring(float cx, float cy, float radius) {
            int n = 12;
            for (int i = 0; i < n; i++) {
                double a0 = i * Math.PI * 2 / n, a1 = (i + 1) * Math.PI * 2 / n;
                line(cx + radius * (float) Math.cos(a0), cy + radius * (float) Math.sin(a0),
                        cx + radius * (float) Math.cos(a1), cy + radius * (float) Math.sin(a1));
            }
        }

        void line(float x0, float y0, float x1, float y1) {
            float dx = x1 - x0, dy = y1 - y0;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            // Zero-length lines are skipped, since the normalising below would divide by zero.
            if (len < 1e-4f) return;
            // Half the stroke width across the line.
            float px = -dy / len * STROKE / 2f, py = dx / len * STROKE / 2f;
            vertex(x0 - px, y0 - py);
            vertex(x1 - px, y1 - py);
            vertex(x1 + px, y1 + py);
            vertex(x0 + px, y0 + py);
        }

        private void vertex(float x, float y) {
            // Head pixels divide by 16 into model units; the white vertex colour leaves the black
            // texel unchanged, and the normal points along -z, out of the face.
            vc.addVertex(pose, x / 16f, y / 16f, FACE_Z / 16f)
                    .setColor(255, 255, 255, 255)
                    .setUv(u, v)
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, 0f, 0f, -1f);
        }
    }
}
