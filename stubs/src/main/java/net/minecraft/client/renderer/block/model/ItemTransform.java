// Stand-in for Minecraft's ItemTransform: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** A display transform: rotation (degrees), translation and scale, mirrored for the left hand. */
public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));

    public void apply(boolean leftHand, PoseStack.Pose pose) {
        if (this == NO_TRANSFORM) return;
        float s = leftHand ? -1 : 1;
        pose.pose().translate(s * translation.x(), translation.y(), translation.z());
        Quaternionf q = new Quaternionf().rotationXYZ((float) Math.toRadians(rotation.x()),
                (float) Math.toRadians(s * rotation.y()), (float) Math.toRadians(s * rotation.z()));
        pose.pose().rotate(q);
        pose.normal().rotate(q);
        // Only the position matrix is scaled here; the game's pose scale also corrects the normal
        // matrix for uneven or negative scale.
        pose.pose().scale(scale.x(), scale.y(), scale.z());
    }
}
