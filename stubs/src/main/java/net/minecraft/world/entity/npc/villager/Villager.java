// Stand-in for Minecraft's Villager: written from this mod's calls, not the real class.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A villager (its data, xp and gossip are kept by the older-package base class). */
public class Villager extends net.minecraft.world.entity.npc.Villager {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /** One job level up (the game then adds that level's trades). */
    private void increaseMerchantCareer(ServerLevel level) {
        // Only the level rises; no trades are added here, unlike Minecraft.
        setVillagerData(getVillagerData().withLevel(getVillagerData().level() + 1));
    }

    @Override
    public Villager getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return EntityType.VILLAGER.create(level, EntitySpawnReason.BREEDING);
    }
}
