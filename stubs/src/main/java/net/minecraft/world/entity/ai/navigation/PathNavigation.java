// Stand-in for Minecraft's PathNavigation: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Straight-line navigation: hands the target to the move control each tick until near it. */
public class PathNavigation {
    protected final Mob mob;
    private Vec3 target;
    private Entity targetEntity;
    private double speed;
    private int stuckTicks;
    private Vec3 lastPos;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speed = speed;
        this.stuckTicks = 0;
        // Always true here; Minecraft returns false when it finds no path.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.targetEntity = entity;
        this.target = entity.position();
        this.speed = speed;
        this.stuckTicks = 0;
        return true;
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    public void tick() {
        if (target == null) return;
        if (targetEntity != null) {
            if (targetEntity.isRemoved()) {
                stop();
                return;
            }
            target = targetEntity.position();
        }
        double dx = target.x - mob.getX(), dz = target.z - mob.getZ();
        double reach = Math.max(0.5, mob.getBbWidth() / 2.0);
        if (dx * dx + dz * dz < reach * reach && Math.abs(target.y - mob.getY()) < 1.5) {
            stop();
            return;
        }
        Vec3 here = mob.position();
        if (lastPos != null && here.distanceToSqr(lastPos) < 1.0E-4) {
            if (++stuckTicks > 100) {
                stop();
                return;
            }
        } else {
            stuckTicks = 0;
        }
        lastPos = here;
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speed);
    }
}
