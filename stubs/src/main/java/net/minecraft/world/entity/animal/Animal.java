// Stand-in for Minecraft's Animal: written from this mod's calls, not the real class.
package net.minecraft.world.entity.animal;

public class Animal {
}
