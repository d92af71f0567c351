// Stand-in for Minecraft's ByteBufCodecs: written from this mod's calls, not the real class.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
