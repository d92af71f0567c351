// Stand-in for Minecraft's CustomPacketPayload: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
