// Stand-in for Minecraft's AbstractVillager: written from this mod's calls, not the real class.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A trader; its brain's walk and look targets are acted on each tick. */
public abstract class AbstractVillager extends AgeableMob {
    private final Brain<AbstractVillager> brain = new Brain<>();
    private Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public Brain<AbstractVillager> getBrain() { return brain; }
    public void setTradingPlayer(Player player) { this.tradingPlayer = player; }
    public boolean isTrading() { return tradingPlayer != null; }

    @Override
    protected void customServerAiStep(net.minecraft.server.level.ServerLevel level) {
        if (tradingPlayer != null && (!tradingPlayer.isAlive() || distanceToSqr(tradingPlayer) > 64)) tradingPlayer = null;
        // Walk and look memories are acted on directly, with no sensors or behaviours, unlike
        // Minecraft, where brain behaviours do this.
        brain.getMemory(MemoryModuleType.WALK_TARGET).ifPresent(this::walkTo);
        brain.getMemory(MemoryModuleType.LOOK_TARGET).ifPresent(look -> getLookControl().setLookAt(look.currentPosition()));
    }

    private void walkTo(WalkTarget target) {
        Vec3 at = target.getTarget().currentPosition();
        double close = Math.max(target.getCloseEnoughDist(), 0.5);
        double dx = at.x - getX(), dz = at.z - getZ();
        if (dx * dx + dz * dz <= close * close) {
            brain.eraseMemory(MemoryModuleType.WALK_TARGET);
            getNavigation().stop();
        } else {
            getNavigation().moveTo(at.x, at.y, at.z, target.getSpeedModifier());
        }
    }
}
