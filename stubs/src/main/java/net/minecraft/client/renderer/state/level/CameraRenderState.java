// Stand-in for Minecraft's CameraRenderState: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The camera as extracted for one frame. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public final Matrix4f viewRotationMatrix = new Matrix4f();
    public final Matrix4f projectionMatrix = new Matrix4f();
}
