// Stand-in for Minecraft's BooleanProperty: written from this mod's calls, not the real class.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty {
}
