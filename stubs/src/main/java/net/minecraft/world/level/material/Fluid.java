// Stand-in for Minecraft's Fluid: written from this mod's calls, not the real class.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState;

    protected Fluid() {
        this.defaultState = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
