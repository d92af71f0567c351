// Stand-in for Minecraft's RenderPipelines: written from this mod's calls, not the real class.
package net.minecraft.client.renderer;

public class RenderPipelines {
}
