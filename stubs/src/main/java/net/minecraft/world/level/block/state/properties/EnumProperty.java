// Stand-in for Minecraft's EnumProperty: written from this mod's calls, not the real class.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T> {
}
