// Stand-in for Minecraft's EntityTypes: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

public class EntityTypes {
}
