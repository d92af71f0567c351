// Stand-in for Minecraft's BlockEntityType: written from this mod's calls, not the real class.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
}
