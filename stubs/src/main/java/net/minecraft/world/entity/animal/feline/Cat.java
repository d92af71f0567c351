// Stand-in for Minecraft's Cat: written from this mod's calls, not the real class.
package net.minecraft.world.entity.animal.feline;

public class Cat {
}
