// Stand-in for Minecraft's MinecraftServer: written from this mod's calls, not the real class.
package net.minecraft.server;

public class MinecraftServer {
}
