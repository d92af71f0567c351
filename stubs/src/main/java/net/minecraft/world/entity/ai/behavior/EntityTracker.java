// Stand-in for Minecraft's EntityTracker: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.behavior;

public class EntityTracker {
}
