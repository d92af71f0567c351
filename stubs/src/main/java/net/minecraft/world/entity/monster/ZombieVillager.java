// Stand-in for Minecraft's ZombieVillager (the older package name): written from this mod's calls, not the real class.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A zombie villager's cure countdown. The mod's game tests name it by this older package;
 * monster.zombie.ZombieVillager (the one the game makes) extends it.
 */
public abstract class ZombieVillager extends Monster {
    protected int villagerConversionTime;

    protected ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    public boolean isConverting() {
        // This is a plain field, not synced data as in Minecraft, so clients never see it.
        return villagerConversionTime > 0;
    }
}
