// Stand-in for Minecraft's Vec3: written from this mod's calls, not the real class.
package net.minecraft.world.phys;

public class Vec3 {
}
