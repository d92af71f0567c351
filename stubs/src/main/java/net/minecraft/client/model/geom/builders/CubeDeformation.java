// Stand-in for Minecraft's CubeDeformation: written from this mod's calls, not the real class.
package net.minecraft.client.model.geom.builders;

/** How far a cube grows on every side, in pixels. */
public record CubeDeformation(float grow) {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);
}
