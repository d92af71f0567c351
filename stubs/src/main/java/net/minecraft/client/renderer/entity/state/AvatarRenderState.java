// Stand-in for Minecraft's AvatarRenderState: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity.state;

/**
 * Empty here; Minecraft's carries the player's skin and more.
 */
public class AvatarRenderState extends HumanoidRenderState {
}
