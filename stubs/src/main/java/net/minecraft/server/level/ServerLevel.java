// Stand-in for Minecraft's ServerLevel: written from this mod's calls, not the real class.
package net.minecraft.server.level;

public class ServerLevel {
}
