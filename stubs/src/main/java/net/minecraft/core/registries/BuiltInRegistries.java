// Stand-in for Minecraft's BuiltInRegistries: written from this mod's calls, not the real class.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
