// Stand-in for Minecraft's BlockModelRenderState: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

/** A block state and its model, ready to submit. */
public class BlockModelRenderState {
    BlockState state;
    BlockStateModel model;

    public BlockState state() {
        return state;
    }

    public BlockStateModel model() {
        return model;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (model != null) collector.submitBlockModel(poseStack, state, model, light, overlay);
    }
}
