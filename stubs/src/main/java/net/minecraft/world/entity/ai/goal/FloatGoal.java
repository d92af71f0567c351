// Stand-in for Minecraft's FloatGoal: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.goal;

public class FloatGoal {
}
