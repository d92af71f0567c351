// Stand-in for Minecraft's BakedQuad: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model.geometry;

public class BakedQuad {
}
