// Stand-in for NeoForge's MobSpawnEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.Event;

public abstract class MobSpawnEvent extends Event {
    /**
     * Extends Event, not MobSpawnEvent as in NeoForge.
     */
    public static class PositionCheck extends Event {
        private final Mob entity;
        private final ServerLevelAccessor level;
        private final EntitySpawnReason spawnType;
        private Result result;
        public Mob getEntity() { return entity; }
        public ServerLevelAccessor getLevel() { return level; }
        public EntitySpawnReason getSpawnType() { return spawnType; }
        public Result getResult() { return result; }
        public void setResult(Result result) { this.result = result; }
        public PositionCheck(Mob entity, ServerLevelAccessor level, EntitySpawnReason spawnType) {
            this.entity = entity;
            this.level = level;
            this.spawnType = spawnType;
            this.result = Result.DEFAULT;
        }

        public enum Result { SUCCEED, DEFAULT, FAIL }
    }
}
