// Stand-in for Minecraft's VertexConsumer: written from this mod's calls, not the real class.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Takes vertices one attribute at a time; the pose forms transform before the plain forms. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    VertexConsumer setLineWidth(float width);

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.transformNormal(x, y, z, new Vector3f());
        return setNormal(n.x, n.y, n.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, Vector3fc n) {
        return setNormal(pose, n.x(), n.y(), n.z());
    }

    /** Writes the quad's four vertices with the instance's colour, light and overlay. */
    default void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance) {
        for (int i = 0; i < 4; i++) {
            Vector3fc p = quad.position(i);
            addVertex(pose, p.x(), p.y(), p.z())
                    .setColor(instance.color())
                    .setUv(quad.u(i), quad.v(i))
                    .setOverlay(instance.overlayCoords())
                    .setLight(instance.lightCoords())
                    .setNormal(pose, quad.normal());
        }
    }
}
