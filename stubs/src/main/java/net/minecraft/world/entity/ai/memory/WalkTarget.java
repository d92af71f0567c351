// Stand-in for Minecraft's WalkTarget: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.memory;

public class WalkTarget {
}
