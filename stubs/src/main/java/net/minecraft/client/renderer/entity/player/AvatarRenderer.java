// Stand-in for Minecraft's AvatarRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity.player;

public class AvatarRenderer<T> {
}
