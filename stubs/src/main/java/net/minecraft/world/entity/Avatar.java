// Stand-in for Minecraft's Avatar: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A humanoid with a player's look (players and mannequins). */
public abstract class Avatar extends LivingEntity {
    protected Avatar(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}
