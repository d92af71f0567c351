// Stand-in for Minecraft's StreamCodec: written from this mod's calls, not the real class.
package net.minecraft.network.codec;

public class StreamCodec<T, U> {
}
