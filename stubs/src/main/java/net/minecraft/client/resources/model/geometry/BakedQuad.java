// Stand-in for Minecraft's BakedQuad: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model.geometry;

import org.joml.Vector3fc;

/** One quad of a baked model: four corners with their uv, a face normal and its material. */
public record BakedQuad(Vector3fc[] positions, float[] uvs, Vector3fc normal, MaterialInfo materialInfo) {
    public Vector3fc position(int corner) {
        return positions[corner];
    }

    public float u(int corner) {
        return uvs[corner * 2];
    }

    public float v(int corner) {
        return uvs[corner * 2 + 1];
    }

    public record MaterialInfo(boolean isTinted) {
    }
}
