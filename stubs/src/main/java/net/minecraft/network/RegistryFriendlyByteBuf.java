// Stand-in for Minecraft's RegistryFriendlyByteBuf: written from this mod's calls, not the real class.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
