// Stand-in for Minecraft's WanderingTrader: written from this mod's calls, not the real class.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    /**
     * There is no despawn timer and there are no trading goals, unlike Minecraft's wandering
     * trader.
     */
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }
}
