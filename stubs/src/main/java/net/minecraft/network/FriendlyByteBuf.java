// Stand-in for Minecraft's FriendlyByteBuf: written from this mod's calls, not the real class.
package net.minecraft.network;

public class FriendlyByteBuf {
}
