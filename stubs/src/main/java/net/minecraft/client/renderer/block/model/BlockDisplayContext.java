// Stand-in for Minecraft's BlockDisplayContext: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.block.model;

/** Where a block model is being shown from; the stand-in needs no more than one per draw. */
public final class BlockDisplayContext {
    private BlockDisplayContext() {
    }

    public static BlockDisplayContext create() {
        return new BlockDisplayContext();
    }
}
