// Stand-in for Minecraft's CollisionContext: written from this mod's calls, not the real class.
package net.minecraft.world.phys.shapes;

public class CollisionContext {
}
