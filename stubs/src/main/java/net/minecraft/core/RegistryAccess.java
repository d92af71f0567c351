// Stand-in for Minecraft's RegistryAccess: written from this mod's calls, not the real class.
package net.minecraft.core;

public class RegistryAccess {
}
