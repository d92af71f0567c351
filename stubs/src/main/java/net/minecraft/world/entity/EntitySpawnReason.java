// Stand-in for Minecraft's EntitySpawnReason: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

public class EntitySpawnReason {
}
