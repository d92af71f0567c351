// Stand-in for Minecraft's Registries: written from this mod's calls, not the real class.
package net.minecraft.core.registries;

public class Registries {
}
