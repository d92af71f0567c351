// Stand-in for Minecraft's LocalPlayer: written from this mod's calls, not the real class.
package net.minecraft.client.player;

/** The player this client controls. */
public class LocalPlayer extends AbstractClientPlayer {
}
