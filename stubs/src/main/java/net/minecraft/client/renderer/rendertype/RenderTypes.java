// Stand-in for Minecraft's RenderTypes: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.rendertype;

public class RenderTypes {
}
