// Stand-in for Minecraft's Entity: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

public class Entity {
}
