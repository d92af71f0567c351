// Stand-in for Minecraft's PositionPath: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/** A position update: where the entity was and where the server says it is. */
public record PositionPath(Vec3 from, Vec3 to) {
}
