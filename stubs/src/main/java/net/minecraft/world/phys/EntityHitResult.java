// Stand-in for Minecraft's EntityHitResult: written from this mod's calls, not the real class.
package net.minecraft.world.phys;

public class EntityHitResult {
}
