// Stand-in for Minecraft's BlockModelRotation: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.block.dispatch;

/** A whole-model rotation in steps of 90 degrees about x then y. */
public enum BlockModelRotation {
    /**
     * Only the unrotated value exists here; the game defines every combination of 90-degree x and
     * y steps.
     */
    IDENTITY(0, 0);

    private final int xSteps, ySteps;

    BlockModelRotation(int xSteps, int ySteps) {
        this.xSteps = xSteps;
        this.ySteps = ySteps;
    }

    public int xDegrees() {
        return xSteps * 90;
    }

    public int yDegrees() {
        return ySteps * 90;
    }
}
