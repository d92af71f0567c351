// Stand-in for Minecraft's AbstractClientPlayer: written from this mod's calls, not the real class.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
