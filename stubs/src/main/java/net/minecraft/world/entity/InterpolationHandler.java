// Stand-in for Minecraft's InterpolationHandler: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

/** Decides whether a client entity takes a position update from the server (true = take it). */
public class InterpolationHandler {
    private final Entity entity;

    public InterpolationHandler(Entity entity) {
        this.entity = entity;
    }

    public Entity entity() {
        return entity;
    }

    public boolean interpolateTo(PositionPath position, float yRot, float xRot, boolean hasRotation) {
        return true;
    }

    /** Takes no updates unless a subclass says otherwise. */
    public static class NoOpInterpolationHandler extends InterpolationHandler {
        public NoOpInterpolationHandler() {
            super(null);
        }

        @Override
        public boolean interpolateTo(PositionPath position, float yRot, float xRot, boolean hasRotation) {
            return false;
        }
    }
}
