// Stand-in for Minecraft's SitWhenOrderedToGoal: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.TamableAnimal;

/** Holds a tame animal in the sitting pose while its owner has told it to sit. */
public class SitWhenOrderedToGoal extends Goal {
    private final TamableAnimal mob;

    public SitWhenOrderedToGoal(TamableAnimal mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override
    public boolean canContinueToUse() {
        return mob.isOrderedToSit();
    }

    @Override
    public boolean canUse() {
        // Minecraft also refuses to sit while the owner is within 12 blocks and has been hurt by a
        // mob; that check is absent here.
        return mob.isTame() && !mob.isInWater() && mob.onGround() && mob.isOrderedToSit();
    }

    @Override
    public void start() {
        mob.getNavigation().stop();
        mob.setInSittingPose(true);
    }

    @Override
    public void stop() {
        mob.setInSittingPose(false);
    }
}
