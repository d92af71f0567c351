// Stand-in for Minecraft's EnvironmentAttributes: written from this mod's calls, not the real class.
package net.minecraft.world.attribute;

public class EnvironmentAttributes {
}
