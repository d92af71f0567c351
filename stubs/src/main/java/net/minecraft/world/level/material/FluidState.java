// Stand-in for Minecraft's FluidState: written from this mod's calls, not the real class.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    /** Only the empty fluid exists here, and it belongs to no fluid tag. */
    public boolean is(TagKey<Fluid> tag) {
        return false;
    }
}
