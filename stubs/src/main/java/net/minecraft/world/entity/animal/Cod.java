// Stand-in for Minecraft's Cod: written from this mod's calls, not the real class.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A fish; what matters here is its loot table (entities/cod). */
public class Cod extends PathfinderMob {
    /**
     * No swimming or schooling, unlike Minecraft's Cod.
     */
    public Cod(EntityType<? extends Cod> type, Level level) {
        super(type, level);
    }
}
