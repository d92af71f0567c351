// Stand-in for Minecraft's EntityTypes: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;

/** The vanilla entity types the mod names; the same objects as EntityType's constants. */
public final class EntityTypes {
    public static final EntityType<Villager> VILLAGER = EntityType.VILLAGER;
    public static final EntityType<WanderingTrader> WANDERING_TRADER = EntityType.WANDERING_TRADER;
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = EntityType.LIGHTNING_BOLT;
    public static final EntityType<Player> PLAYER = EntityType.PLAYER;

    private EntityTypes() {
    }
}
