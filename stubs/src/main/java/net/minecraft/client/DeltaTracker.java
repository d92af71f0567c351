// Stand-in for Minecraft's DeltaTracker: written from this mod's calls, not the real class.
package net.minecraft.client;

/** The frame's partial tick and the real ticks passed since the last frame, as the host sets them. */
public class DeltaTracker {
    private float partialTick;
    private float realtimeDeltaTicks;
    private boolean frozen;

    /** Called by the host once a frame. */
    public void advance(float partialTick, float realtimeDeltaTicks, boolean frozen) {
        this.partialTick = partialTick;
        this.realtimeDeltaTicks = realtimeDeltaTicks;
        this.frozen = frozen;
    }

    /** The partial tick; with runsNormally false the paused partial tick (frozen at 1). */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return !runsNormally && frozen ? 1.0F : partialTick;
    }

    public float getRealtimeDeltaTicks() {
        return realtimeDeltaTicks;
    }
}
