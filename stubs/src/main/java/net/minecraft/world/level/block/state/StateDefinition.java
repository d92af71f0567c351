// Stand-in for Minecraft's StateDefinition: written from this mod's calls, not the real class.
package net.minecraft.world.level.block.state;

public class StateDefinition {
}
