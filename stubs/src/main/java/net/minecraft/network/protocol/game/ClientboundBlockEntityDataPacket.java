// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

public class ClientboundBlockEntityDataPacket {
}
