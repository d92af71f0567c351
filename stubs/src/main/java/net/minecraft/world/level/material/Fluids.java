// Stand-in for Minecraft's Fluids: written from this mod's calls, not the real class.
// The stand-in level holds no liquids, so only the empty fluid exists.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid();

    private Fluids() {
    }
}
