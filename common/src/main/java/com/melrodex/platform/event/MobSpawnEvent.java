/*
 * Lets listeners override whether a mob may spawn where it stands. The abstract base keeps the mob
 * and the level accessor and reads the coordinates from the mob on every call. PositionCheck adds
 * the spawn reason and a result that starts at DEFAULT. After listeners run, SUCCEED or FAIL
 * replace the game's own position check, and DEFAULT leaves that check in charge.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;

/** Mob spawn events; only {@link PositionCheck} is posted. */
public abstract class MobSpawnEvent extends Event {
    private final Mob mob;
    private final ServerLevelAccessor level;

    protected MobSpawnEvent(Mob mob, ServerLevelAccessor level) {
        this.mob = mob;
        this.level = level;
    }

    public Mob getEntity() { return mob; }

    public ServerLevelAccessor getLevel() { return level; }

    /** The spawn position: the mob has already been placed there. */
    public double getX() { return mob.getX(); }

    public double getY() { return mob.getY(); }

    public double getZ() { return mob.getZ(); }

    /**
     * Asks whether the mob may spawn at its position. {@link Result#DEFAULT} leaves the game's own
     * position check in charge; SUCCEED and FAIL override it.
     */
    public static class PositionCheck extends MobSpawnEvent {
        private final EntitySpawnReason spawnType;
        /**
         * DEFAULT until a listener sets it, so the game's own check decides when nobody answers.
         */
        private Result result = Result.DEFAULT;

        public PositionCheck(Mob mob, ServerLevelAccessor level, EntitySpawnReason spawnType) {
            super(mob, level);
            this.spawnType = spawnType;
        }

        /**
         * Fixed at construction; listeners can branch on why the spawn happens but cannot change
         * it.
         */
        public EntitySpawnReason getSpawnType() { return spawnType; }

        public Result getResult() { return result; }

        public void setResult(Result result) { this.result = result; }

        public enum Result {
            SUCCEED, DEFAULT, FAIL
        }
    }
}
