// Stand-in for Minecraft's BlockModelResolver: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelResolver {
    private final ModelManager models;

    public BlockModelResolver(ModelManager models) {
        this.models = models;
    }

    public void update(BlockModelRenderState output, BlockState state, BlockDisplayContext context) {
        output.state = state;
        output.model = models.getBlockStateModel(state);
    }
}
