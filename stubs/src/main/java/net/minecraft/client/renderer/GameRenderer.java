// Stand-in for Minecraft's GameRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer;

public class GameRenderer {
}
