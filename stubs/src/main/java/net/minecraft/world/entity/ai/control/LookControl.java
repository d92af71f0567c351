// Stand-in for Minecraft's LookControl: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns a mob's head (and pitch) toward a wanted point, once per tick. */
public class LookControl {
    protected final Mob mob;
    private Vec3 wanted;
    private int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Vec3 pos) {
        setLookAt(pos.x, pos.y, pos.z);
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    /**
     * yMax and xMax are ignored here; Minecraft uses them to limit how far the head turns each
     * tick.
     */
    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity);
    }

    public void setLookAt(double x, double y, double z) {
        this.wanted = new Vec3(x, y, z);
        this.lookAtCooldown = 2;
    }

    public void tick() {
        if (wanted == null) return;
        double dx = wanted.x - mob.getX(), dy = wanted.y - mob.getEyeY(), dz = wanted.z - mob.getZ();
        double h = Math.sqrt(dx * dx + dz * dz);
        if (h > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
            // The head snaps straight onto the target here, while Minecraft turns it a limited
            // step per tick.
            mob.yHeadRot = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
            mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, h)));
        }
        if (--lookAtCooldown <= 0) wanted = null;
    }
}
