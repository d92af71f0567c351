package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.IrisCompat;
import com.melrodex.client.shishimai.ShishimaiClient;
import com.melrodex.client.shishimai.YutanCloth;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.RenderStateEntity;
import com.melrodex.platform.client.SubmitBuffers;
import com.melrodex.shishimai.Shishimai;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The shishimai costume on a wearing entity: the lion head on the entity's head, with a
 * yutan cloth hanging down the back. Near entities in the world get a simulated cloth;
 * far ones and non-world renders (such as the inventory) get a resting cloth. Passes
 * other than the main one (for example Iris shadow passes) reuse the last simulated frame.
 */
public class ShishimaiLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {

    public static final Identifier CLOTH =
            MelroDex.id("textures/entity/yutan.png");

    /** How many times the cloth texture repeats vertically over the strip. */
    private static final float V_REPEAT = 1.6f;

    private final ShishigashiraModel lion;

    public ShishimaiLayer(RenderLayerParent<S, M> parent, EntityModelSet models) {
        super(parent);
        this.lion = new ShishigashiraModel(models.bakeLayer(ShishigashiraModel.LAYER));
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
                       S state, float yRot, float xRot) {
        // draw only writes into these buffers and flush passes the result on to the collector, so
        // flush has to come after draw.
        SubmitBuffers buffers = new SubmitBuffers(collector);
        draw(poseStack, buffers, packedLight, state, yRot, xRot);
        buffers.flush();
    }

    private void draw(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                      S state, float yRot, float xRot) {
        if (RenderStateEntity.entity(state) instanceof LivingEntity entity) {
            float pt = RenderStateEntity.partialTick(state);
            float limbSwing = state.walkAnimationPos;
            float limbSwingAmount = state.walkAnimationSpeed;
            float ageInTicks = state.ageInTicks;
            if (!Shishimai.wears(entity)) return;
            if (entity.isInvisible()) return;

            int overlay = LivingEntityRenderer.getOverlayCoords(state, 0f);
            Matrix4f raw = new Matrix4f(poseStack.last().pose());
            // A large scale means a GUI render rather than one in the world.
            boolean inWorld = raw.getScale(new Vector3f()).x < 4f;
            Minecraft mc = Minecraft.getInstance();
            Vec3 cam = mc.gameRenderer.mainCamera().position();
            // GUI renders, and entities more than 32 blocks from the camera (squared distance over
            // 1024), get the resting cloth. They never create or step a simulated cloth.
            boolean still = !inWorld || entity.getPosition(pt).distanceToSqr(cam) > 32.0 * 32.0;

            // The lion head follows the entity's head, with sway, jaw and ear animation.
            poseStack.pushPose();
            getParentModel().getHead().translateAndRotate(poseStack);
            float[] sway = ShishimaiClient.sway(entity.getId());
            poseStack.rotate(Axis.ZP.rotation(sway[0]));
            poseStack.rotate(Axis.XP.rotation(sway[1]));
            lion.pose(ShishimaiClient.jawOpen(entity.getId()),
                    ShishimaiClient.earFlap(entity.getId(), limbSwing, limbSwingAmount));
            lion.renderToBuffer(poseStack,
                    buffers.getBuffer(ModRenderTypes.entityCutout(ShishigashiraModel.TEXTURE)),
                    packedLight, overlay, -1);
            // Copied before popPose because the rim pins are placed later from this head pose,
            // which includes the sway rotations.
            Matrix4f headMatrix = new Matrix4f(poseStack.last().pose());
            if (still) {
                // Drawn in head space so it hangs from the same rim as the simulated cloth. Ten
                // rows match the simulated grid and the divisor of 9 that quads uses.
                restCloth(poseStack.last(), buffers.getBuffer(ModRenderTypes.entityCutout(CLOTH)),
                        YutanCloth.ROWS, ageInTicks, packedLight, overlay);
            }
            poseStack.popPose();
            if (still) return;

            // Cached points are in the layer's model space, so they are redrawn through this
            // pass's own pose after popPose.
            if (!mainPass(raw, entity, pt, cam)) {
                // Other passes redraw the last simulated frame without stepping the cloth.
                YutanCloth cached = ShishimaiClient.CLOTHS.get(entity.getId());
                // model stays null until a main pass has drawn this entity once.
                if (cached != null && cached.model != null)
                    quads(poseStack.last(), buffers.getBuffer(ModRenderTypes.entityCutout(CLOTH)),
                            cached.model, cached.modelNormals, packedLight, overlay);
                return;
            }
            // The rim pins follow the head matrix; the body frame is the torso's.
            Vec3[] rim = new Vec3[YutanCloth.COLS];
            for (int c = 0; c < YutanCloth.COLS; c++) {
                // The head pose gives camera-relative positions, and adding the camera position
                // turns them into world coordinates. The body origin below is handled the same
                // way.
                Vector3f world = headMatrix.transformPosition(rim(c));
                rim[c] = new Vec3(world.x + cam.x, world.y + cam.y, world.z + cam.z);
            }
            Vector3f o = raw.transformPosition(new Vector3f());
            YutanCloth.Body body = new YutanCloth.Body(new Vec3(o.x + cam.x, o.y + cam.y, o.z + cam.z),
                    dir(raw, 1, 0, 0), dir(raw, 0, 1, 0), dir(raw, 0, 0, 1),
                    entity.getY(), entity.isCrouching());
            // One cloth per entity id. It persists across frames, so the simulation carries on
            // from the last step.
            YutanCloth cloth = ShishimaiClient.CLOTHS.computeIfAbsent(entity.getId(), id -> new YutanCloth());
            long now = Util.getNanos();
            cloth.lastSeen = now;
            cloth.update(rim, body, now, mc.isPaused());
            // The inverse layer pose maps the world-space cloth back to model space, so its
            // vertices go through the same pose as the head.
            drawCloth(poseStack.last(), buffers.getBuffer(ModRenderTypes.entityCutout(CLOTH)),
                    cloth, new Matrix4f(raw).invert(), cam, packedLight, overlay);
        }
    }

    /** Whether this is the main render pass: not an Iris shadow pass, and the pose origin
     *  lies within 2*scale+1 blocks of the entity's position relative to the camera. */
    private static boolean mainPass(Matrix4f raw, LivingEntity entity, float pt, Vec3 cam) {
        // Shadow passes never step the cloth.
        if (IrisCompat.shadowPass()) return false;
        Vector3f o = raw.transformPosition(new Vector3f());
        Vec3 rel = entity.getPosition(pt).subtract(cam);
        double dx = o.x - rel.x, dy = o.y - rel.y, dz = o.z - rel.z;
        // For scale 1 the limit is 3 blocks (squared distance under 9). A pose origin farther from
        // the entity belongs to some other pass.
        return dx * dx + dy * dy + dz * dz < Mth.square(2.0 * entity.getScale() + 1.0);
    }

    /** Position of cloth rim pin {@code pin} (0..7) in head space, in blocks: an arch
     *  across the back of the lion head. */
    static Vector3f rim(int pin) {
        // t runs from -1 at pin 0 to 1 at pin 7. Pin 0 gives (-0.4125, -0.325, 0.231). Pins 3 and
        // 4 sit near y -0.374 and z 0.390, and the arch is mirrored in x.
        float t = (pin / 7f) * 2.0f - 1.0f;
        float x = t * ShishigashiraModel.RIM_HALF_WIDTH / 16f;
        float y = (ShishigashiraModel.RIM_Y + 0.8f * t * t) / 16f;
        float z = (ShishigashiraModel.RIM_Z - 2.6f * t * t) / 16f;
        return new Vector3f(x, y, z);
    }

    private static Vec3 dir(Matrix4f m, float x, float y, float z) {
        // Normalised, so only the axis direction is kept and not the pose's scale.
        Vector3f v = m.transformDirection(new Vector3f(x, y, z)).normalize();
        return new Vec3(v.x, v.y, v.z);
    }

    /** Turns the simulated world-space cloth into model-space points and normals, caches
     *  them on the cloth and draws them. */
    private static void drawCloth(PoseStack.Pose pose, VertexConsumer vc, YutanCloth cloth,
                                  Matrix4f inverse, Vec3 cam, int packedLight, int overlay) {
        // A fixed grid of 10 rows by 8 columns, read from the cloth point by point.
        Vector3f[][] pos = new Vector3f[YutanCloth.ROWS][YutanCloth.COLS];
        Vector3f[][] nor = new Vector3f[YutanCloth.ROWS][YutanCloth.COLS];
        for (int r = 0; r < YutanCloth.ROWS; r++) {
            for (int c = 0; c < YutanCloth.COLS; c++) {
                Vec3 w = cloth.point(c, r);
                pos[r][c] = inverse.transformPosition(
                        new Vector3f((float) (w.x - cam.x), (float) (w.y - cam.y), (float) (w.z - cam.z)));
                Vec3 wn = cloth.normal(c, r);
                nor[r][c] = inverse.transformDirection(
                        new Vector3f((float) wn.x, (float) wn.y, (float) wn.z)).normalize();
            }
        }
        // Fresh arrays every frame, so a pass reading the cache always gets one whole frame.
        cloth.model = pos;
        cloth.modelNormals = nor;
        quads(pose, vc, pos, nor, packedLight, overlay);
    }

    /** Static cloth for the inventory icon and far entities: limp, just swaying. */
    public static void restCloth(PoseStack.Pose pose, VertexConsumer vc, int rows, float time,
                                 int packedLight, int overlay) {
        Vector3f[][] pos = new Vector3f[rows][YutanCloth.COLS];
        Vector3f[][] nor = new Vector3f[rows][YutanCloth.COLS];
        // Each row drops 0.13 blocks and flares in x, up to 1 + 0.25 * 9/10 = 1.225 on the last of
        // 10 rows. z grows with sqrt(r) plus restSway.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < YutanCloth.COLS; c++) {
                Vector3f p = rim(c);
                float drop = (float) (r * 0.13);
                float flare = 1f + 0.25f * r / rows;
                pos[r][c] = new Vector3f(p.x * flare, p.y + drop,
                        p.z + 0.06f * Mth.sqrt(r) + (float) YutanCloth.restSway(time, r));
                // Every normal points along +z in head space, whatever the sway.
                nor[r][c] = new Vector3f(0, 0, 1);
            }
        }
        quads(pose, vc, pos, nor, packedLight, overlay);
    }

    /** One quad per grid cell, with per-vertex normals. */
    private static void quads(PoseStack.Pose pose, VertexConsumer vc,
                              Vector3f[][] pos, Vector3f[][] nor, int packedLight, int overlay) {
        // pos needs at least one row, and the column count is taken from the first row.
        int rows = pos.length, cols = pos[0].length;
        for (int r = 0; r + 1 < rows; r++) {
            // v divides by 9 whatever the row count, so only a 10-row grid spans 0 to V_REPEAT,
            // reaching 1.6 at row 9.
            float v0 = r / 9f * V_REPEAT, v1 = (r + 1) / 9f * V_REPEAT;
            for (int c = 0; c + 1 < cols; c++) {
                // u spans 0 to 1 across the columns, in steps of 1/7 for 8 columns.
                float u0 = c / (float) (cols - 1), u1 = (c + 1) / (float) (cols - 1);
                // Corners go (r,c), (r+1,c), (r+1,c+1), (r,c+1), keeping one winding for every
                // cell.
                vertex(vc, pose, pos[r][c], nor[r][c], u0, v0, packedLight, overlay);
                vertex(vc, pose, pos[r + 1][c], nor[r + 1][c], u0, v1, packedLight, overlay);
                vertex(vc, pose, pos[r + 1][c + 1], nor[r + 1][c + 1], u1, v1, packedLight, overlay);
                vertex(vc, pose, pos[r][c + 1], nor[r][c + 1], u1, v0, packedLight, overlay);
            }
        }
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, Vector3f p, Vector3f n,
                               float u, float v, int packedLight, int overlay) {
        vc.addVertex(pose, p.x, p.y, p.z)
                .setColor(255, 255, 255, 255).setUv(u, v).setOverlay(overlay)
                .setLight(packedLight).setNormal(pose, n.x, n.y, n.z);
    }
}
