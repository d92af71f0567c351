// Stand-in for Minecraft's ZombieVillager: written from this mod's calls, not the real class.
package net.minecraft.world.entity.monster.zombie;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A zombie that was a villager; once a cure starts it counts down and turns back into one. */
public class ZombieVillager extends net.minecraft.world.entity.monster.ZombieVillager {
    private UUID conversionStarter;
    private final VillagerData villagerData = new VillagerData(VillagerProfession.holder(VillagerProfession.NONE), 1);
    private final int villagerXp = 0;

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }


    private void startConverting(UUID starter, int delay) {
        this.conversionStarter = starter;
        this.villagerConversionTime = delay;
        // No strength effect is given, unlike Minecraft, which grants it for the length of the
        // cure.
        removeEffect(MobEffects.WEAKNESS);
        level().broadcastEntityEvent(this, (byte) 16);
    }

    @Override
    public void tick() {
        if (level() instanceof ServerLevel server && isAlive() && isConverting()) {
            // This counts down by exactly one each tick, while Minecraft speeds it up near iron
            // bars and beds.
            if (--villagerConversionTime <= 0) {
                finishConversion(server);
                return;
            }
        }
        super.tick();
    }

    private void finishConversion(ServerLevel level) {
        convertTo(EntityType.VILLAGER, villager -> {
            villager.setVillagerData(villagerData);
            villager.setVillagerXp(villagerXp);
            if (conversionStarter != null) {
                Player player = level.getPlayerByUUID(conversionStarter);
                if (player != null) {
                    villager.getGossips().add(conversionStarter, GossipType.MAJOR_POSITIVE, 20);
                    villager.getGossips().add(conversionStarter, GossipType.MINOR_POSITIVE, 25);
                }
            }
        });
    }
}
