// Stand-in for Minecraft's LightningBolt: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/** A strike that lasts a few ticks; unless visual only, it hurts and sets alight what stands in it. */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (!visualOnly && level() instanceof ServerLevel server && life == 2) {
            AABB area = new AABB(getX() - 3, getY() - 3, getZ() - 3, getX() + 3, getY() + 9, getZ() + 3);
            for (Entity e : server.getEntities(this, area, Entity::isAlive)) {
                // Fire and damage are applied directly, not through the game's per-entity thunder
                // hit, so no creeper charges and no villager turns into a witch.
                e.igniteForSeconds(8);
                e.hurtServer(server, server.damageSources().lightningBolt(), 5.0f);
            }
        }
        if (--life < 0) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override
    protected void readAdditionalSaveData(ValueInput input) { }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) { }
}
