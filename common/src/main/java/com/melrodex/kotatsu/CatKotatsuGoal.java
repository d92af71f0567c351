/*
 * An AI goal that makes a cat walk to a free side of a nearby kotatsu and lie there. canUse looks
 * for a spot at intervals, start claims it, tick walks the cat there and then holds it in place,
 * and stop releases the claim and gets the cat up. The spot is shared with Kotatsu's claim
 * bookkeeping, so claim in start and release in stop must stay paired.
 */
package com.melrodex.kotatsu;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Cats find a kotatsu nearby, walk to a free side and curl up there, half under the futon. A
 * player sitting down at that side takes the spot back, which ends the goal.
 */
public class CatKotatsuGoal extends Goal {

    private static final int RANGE = 12;
    /** Ticks after which a cat that cannot get there gives up. */
    private static final int GIVE_UP = 400;

    private final Cat cat;
    @Nullable
    private Kotatsu.Spot spot;
    /**
     * Starts at 0, so the first canUse scans at once.
     */
    private int searchCooldown;
    private int repathCooldown;
    private int travelTicks;
    private boolean settled;

    public CatKotatsuGoal(Cat cat) {
        this.cat = cat;
        // MOVE, LOOK and JUMP, so other goals that need these controls cannot run while a cat
        // holds its spot.
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        if (!(cat.level() instanceof ServerLevel level)) return false;
        // Babies are kept from starting but not checked in canContinueToUse, so a cat that was
        // already lying keeps its place.
        if (cat.isOrderedToSit() || cat.isLeashed() || cat.isPassenger() || cat.isBaby()) return false;
        // A scan at most every 40 canUse calls, staggered per cat.
        if (--searchCooldown > 0) return false;
        // A random 40..79, so cats do not all scan on the same call.
        searchCooldown = 40 + cat.getRandom().nextInt(40);
        spot = Kotatsu.findCatSpot(level, cat, RANGE);
        return spot != null;
    }

    @Override
    public boolean canContinueToUse() {
        if (spot == null || !(cat.level() instanceof ServerLevel level)) return false;
        if (cat.isOrderedToSit() || cat.isLeashed() || cat.isPassenger()) return false;
        // A player sitting down at this side takes the claim away.
        return Kotatsu.holds(level, spot, cat) && (settled || travelTicks < GIVE_UP);
    }

    @Override
    public void start() {
        travelTicks = 0;
        repathCooldown = 0;
        settled = false;
        // Claiming can fail if the spot was taken after the scan; spot then becomes null, tick
        // does nothing, and canContinueToUse ends the goal.
        if (spot != null && cat.level() instanceof ServerLevel level && !Kotatsu.claim(level, spot, cat)) {
            spot = null;
        }
    }

    @Override
    public void stop() {
        if (spot != null && cat.level() instanceof ServerLevel level) {
            // Releases only a spot that is still set, so a claim that failed in start is never
            // released.
            Kotatsu.release(level, spot, cat);
        }
        // The lying pose is cleared only if this goal set it.
        if (settled) cat.setLying(false);
        spot = null;
        settled = false;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (spot == null) return;
        Vec3 at = Kotatsu.catPosition(spot.kotatsu(), spot.side());
        Vec3 centre = Vec3.atBottomCenterOf(spot.kotatsu());
        if (!settled) {
            travelTicks++;
            if (cat.position().distanceToSqr(at) > 1.2 * 1.2) {
                // Navigation is re-sent every 10 ticks, not every tick, while the cat is farther
                // than 1.2 blocks away.
                if (--repathCooldown <= 0) {
                    repathCooldown = 10;
                    cat.getNavigation().moveTo(at.x, at.y, at.z, 1.1D);
                }
                return;
            }
            // Within 1.2 blocks the path ends, and from here on the cat is held in place instead
            // of walking.
            cat.getNavigation().stop();
            settled = true;
        }
        // Held at the spot, facing the table, curled up.
        if (cat.position().distanceToSqr(at) > 0.04) {
            cat.getNavigation().stop();
            cat.snapTo(at.x, at.y, at.z, cat.getYRot(), 0.0F);
        }
        // atan2 gives the direction to the table's centre in degrees from +X; subtracting 90 turns
        // it into Minecraft yaw, and body and head are set too so the cat faces the table as a
        // whole.
        float yaw = (float) (Mth.atan2(centre.z - at.z, centre.x - at.x) * Mth.RAD_TO_DEG) - 90.0F;
        cat.setYRot(yaw);
        cat.yBodyRot = yaw;
        cat.yHeadRot = yaw;
        if (!cat.isLying()) cat.setLying(true);
    }
}
