// Stand-in for Minecraft's FogRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.fog;

public class FogRenderer {
}
