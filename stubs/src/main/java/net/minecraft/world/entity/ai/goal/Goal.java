// Stand-in for Minecraft's Goal: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.goal;

public class Goal {
}
