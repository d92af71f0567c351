// Stand-in for Minecraft's CustomPacketPayload: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod's network message; its Type names it on the wire. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {}
}
