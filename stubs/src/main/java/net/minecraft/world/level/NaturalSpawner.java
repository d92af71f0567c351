// Stand-in for Minecraft's NaturalSpawner: written from this mod's calls, not the real class.
// The mod's mixin wraps the spawn-rule checks in these two methods.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /** Whether a mob about to spawn naturally may stand where it is. */
    public static boolean isValidPositionForMob(ServerLevel level, Mob mob, double distanceSqr) {
        // distanceSqr is ignored in this stub, while Minecraft first rejects a mob that is beyond
        // its category's despawn distance and would despawn far away.
        boolean vanilla = mob.checkSpawnRules(level, EntitySpawnReason.NATURAL) && level.noCollision(mob);
        return standin.Hooks.spawnPositionCheck(mob, level, EntitySpawnReason.NATURAL, vanilla);
    }

    /** Adds the mobs a new chunk starts with, each one that passes its spawn rules. */
    public static void spawnMobsForChunkGeneration(ServerLevelAccessor level, List<? extends Mob> candidates) {
        for (Mob mob : candidates) {
            boolean vanilla = mob.checkSpawnRules(level, EntitySpawnReason.CHUNK_GENERATION);
            if (standin.Hooks.spawnPositionCheck(mob, level, EntitySpawnReason.CHUNK_GENERATION, vanilla)) level.getLevel().addFreshEntity(mob);
        }
    }
}
