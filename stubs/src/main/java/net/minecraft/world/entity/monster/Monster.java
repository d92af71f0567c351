// Stand-in for Minecraft's Monster: written from this mod's calls, not the real class.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob implements Enemy {
    /**
     * There is no despawning on peaceful and no darkness check for spawning, unlike Minecraft's
     * Monster.
     */
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** Hostile mobs nearby keep players from sleeping. */
    public boolean isPreventingPlayerRest(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.player.Player player) {
        return true;
    }

    public static AttributeSupplier.Builder createMonsterAttributes() {
        return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE);
    }
}
