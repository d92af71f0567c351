// Stand-in for Minecraft's Camera: written from this mod's calls, not the real class.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** The view: placed at the camera entity's eyes (or 4 blocks behind it), turned by its yaw and pitch. */
public class Camera {
    private static final Vector3fc FORWARDS = new Vector3f(0.0F, 0.0F, -1.0F);
    private static final Vector3fc UP = new Vector3f(0.0F, 1.0F, 0.0F);
    private static final Vector3fc LEFT = new Vector3f(-1.0F, 0.0F, 0.0F);
    private static final float DEG = (float) (Math.PI / 180.0);

    private final Vector3f forwards = new Vector3f(FORWARDS);
    private final Vector3f up = new Vector3f(UP);
    private final Vector3f left = new Vector3f(LEFT);
    private final Quaternionf rotation = new Quaternionf();
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private boolean detached, mirrored;
    private float xRot, yRot;
    private float fov = 70.0F;

    public void setup(ClientLevel level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        this.mirrored = mirrored;
        alignWithEntity(partialTick);
        float[] angles = standin.Hooks.cameraAngles(this, partialTick, yRot, xRot);
        if (angles != null) setRotation(angles[0], angles[1], angles[2]);
        this.fov = calculateFov(partialTick);
    }

    private void alignWithEntity(float partialTick) {
        if (entity == null) return;
        position = entity.getEyePosition(partialTick);
        // Yaw and pitch are read without the partial tick here, while the game blends last and
        // current rotation each frame.
        float yaw = entity.getYRot(), pitch = entity.getXRot();
        if (!detached) {
            setRotation(yaw, pitch);
        } else if (!mirrored) {
            setRotation(yaw, pitch);
            // This 4-block step back ignores blocks, while the game shortens it to the first block
            // in the way.
            position = position.add(new Vec3(forwards.x, forwards.y, forwards.z).scale(-4.0));
        } else {
            setRotation(yaw + 180.0F, -pitch);
            position = position.add(new Vec3(forwards.x, forwards.y, forwards.z).scale(-4.0));
        }
    }

    protected void setRotation(float yRot, float xRot) {
        setRotation(yRot, xRot, 0.0F);
    }

    /** NeoForge's form, with the roll its camera event may set. */
    public void setRotation(float yRot, float xRot, float roll) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * DEG, -xRot * DEG, -roll * DEG);
        FORWARDS.rotate(rotation, forwards);
        UP.rotate(rotation, up);
        LEFT.rotate(rotation, left);
    }

    private float calculateFov(float partialTick) {
        return standin.Hooks.fov(this, partialTick, Minecraft.getInstance().options.fov().get().floatValue());
    }

    private float calculateHudFov(float partialTick) {
        return standin.Hooks.fov(this, partialTick, 70.0F);
    }

    public Vec3 position() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3fc forwardVector() {
        return forwards;
    }

    public Vector3fc upVector() {
        return up;
    }

    public Vector3fc leftVector() {
        return left;
    }

    public float getFov() {
        return fov;
    }

    /** The plane 0.05 in front of the eye, spanned to the edges of the view at this fov. */
    public NearPlane getNearPlane(int fov) {
        Window window = Minecraft.getInstance().getWindow();
        double aspect = (double) window.getWidth() / window.getHeight();
        double h = Math.tan(fov * DEG / 2.0) * 0.05;
        double w = h * aspect;
        Vec3 f = new Vec3(forwards.x, forwards.y, forwards.z).scale(0.05);
        Vec3 l = new Vec3(left.x, left.y, left.z).scale(w);
        Vec3 u = new Vec3(up.x, up.y, up.z).scale(h);
        return new NearPlane(f, l, u);
    }

    public AttributeProbe attributeProbe() {
        return new AttributeProbe();
    }

    public record NearPlane(Vec3 forward, Vec3 left, Vec3 up) {
        /** x from -1 (left edge) to 1 (right edge), y from -1 (bottom) to 1 (top). */
        public Vec3 getPointOnPlane(float x, float y) {
            return forward.add(up.scale(y)).add(left.scale(-x));
        }
    }

    /** Reads the environment at the camera; the stand-in knows the sun angle from the level's time of day. */
    public static final class AttributeProbe {
        /**
         * The attribute argument is ignored, so every attribute gets this evenly growing angle;
         * the game reads the one asked for. For example, clock 30000 gives floorMod 6000, a
         * quarter day, 90 degrees.
         */
        public float getValue(Object sunAngleAttribute, float partialTick) {
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null) return 0.0F;
            double time = (Math.floorMod(level.getOverworldClockTime(), 24000L) + partialTick) / 24000.0;
            return (float) (time * 360.0);
        }
    }
}
