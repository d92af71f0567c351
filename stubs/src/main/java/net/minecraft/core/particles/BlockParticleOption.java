// Stand-in for Minecraft's BlockParticleOption: written from this mod's calls, not the real class.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** Block crumbs of one block state. */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    public BlockState getState() { return state; }
    @Override public ParticleType<BlockParticleOption> getType() { return type; }
}
