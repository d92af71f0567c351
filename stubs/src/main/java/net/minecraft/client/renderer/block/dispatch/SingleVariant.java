// Stand-in for Minecraft's SingleVariant: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

/** A block state model of exactly one part. */
public record SingleVariant(BlockStateModelPart model) implements BlockStateModel {
    public static final SingleVariant EMPTY = new SingleVariant(side -> List.of());

    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
        output.add(model);
    }
}
