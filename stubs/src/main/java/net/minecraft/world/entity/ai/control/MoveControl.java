// Stand-in for Minecraft's MoveControl: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Walks a mob straight toward a wanted position: turns it and sets its forward speed. */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.hasWanted = true;
    }

    public boolean hasWanted() {
        return hasWanted;
    }

    public double getSpeedModifier() {
        return speedModifier;
    }

    /**
     * Only walking to a wanted spot is handled; Minecraft's control also has strafing and jumping
     * operations.
     */
    public void tick() {
        if (!hasWanted) {
            mob.setZza(0f);
            return;
        }
        hasWanted = false;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            mob.setZza(0f);
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90f));
        mob.yBodyRot = mob.getYRot();
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        // Up a step in the way: jump (there is no path finder, so walls are met head on).
        if (dy > mob.maxUpStep() && dx * dx + dz * dz < Math.max(1.0f, mob.getBbWidth())
                || mob.horizontalCollision && mob.onGround()) {
            mob.getJumpControl().jump();
        }
    }

    protected float rotlerp(float from, float to, float max) {
        float delta = ((to - from) % 360f + 540f) % 360f - 180f;
        delta = Math.max(-max, Math.min(max, delta));
        return from + delta;
    }
}
