// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random stroll that does not pick a spot in water. */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Override
    protected Vec3 getPosition() {
        Vec3 spot = super.getPosition();
        // A watery pick cancels the stroll; Minecraft instead looks for a spot on land.
        return mob.level().getFluidState(BlockPos.containing(spot.x, spot.y, spot.z)).isEmpty() ? spot : null;
    }
}
