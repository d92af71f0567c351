// Stand-in for Minecraft's Packet: written from this mod's calls, not the real class.
package net.minecraft.network.protocol;

/** A game packet, handled by calling the matching method of its listener. */
public interface Packet<T> {
    void handle(T listener);
}
