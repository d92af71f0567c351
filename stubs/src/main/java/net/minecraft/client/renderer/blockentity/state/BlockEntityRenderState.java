// Stand-in for Minecraft's BlockEntityRenderState: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityRenderState {
    public BlockPos blockPos;
    public BlockState blockState;
    public int lightCoords = 0xF000F0;
}
