// Stand-in for Minecraft's ItemEntity: written from this mod's calls, not the real class.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
