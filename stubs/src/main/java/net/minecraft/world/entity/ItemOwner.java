// Stand-in for Minecraft's ItemOwner: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Something that holds an item being drawn (an entity, a frame...). */
public interface ItemOwner {
    Level level();

    Vec3 position();
}
