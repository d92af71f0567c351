// Stand-in for Minecraft's BlockStateModel: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> output);
}
