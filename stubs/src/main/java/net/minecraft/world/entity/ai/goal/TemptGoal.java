// Stand-in for Minecraft's TemptGoal: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Follows a nearby player who holds a tempting item in either hand. */
public class TemptGoal extends Goal {
    /**
     * A fixed 10 blocks, while Minecraft reads the mob's tempt range attribute.
     */
    private static final double RANGE = 10.0;
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final Predicate<ItemStack> items;
    private final boolean canScare;
    protected Player player;
    private int calmDown;

    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.items = items;
        // canScare is stored but never read; in Minecraft it ends the goal when a near player
        // moves or turns sharply.
        this.canScare = canScare;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (calmDown > 0) {
            calmDown--;
            return false;
        }
        player = null;
        double best = RANGE * RANGE;
        for (Player p : mob.level().players()) {
            if (p.isSpectator() || !p.isAlive()) continue;
            double d = mob.distanceToSqr(p);
            if (d < best && (items.test(p.getMainHandItem()) || items.test(p.getOffhandItem()))) {
                best = d;
                player = p;
            }
        }
        return player != null;
    }

    @Override
    public void stop() {
        player = null;
        mob.getNavigation().stop();
        calmDown = 100;
    }

    @Override
    public void tick() {
        mob.getLookControl().setLookAt(player);
        if (mob.distanceToSqr(player) < 6.25) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(player, speedModifier);
    }
}
