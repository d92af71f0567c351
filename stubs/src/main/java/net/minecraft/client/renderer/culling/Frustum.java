// Stand-in for Minecraft's Frustum: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
