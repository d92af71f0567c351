// Stand-in for Minecraft's ServerPlayer: written from this mod's calls, not the real class.
package net.minecraft.server.level;

public class ServerPlayer {
}
