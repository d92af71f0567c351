// Stand-in for Minecraft's BlockStateModelPart: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public interface BlockStateModelPart {
    /** The quads culled by that side, or with side null the ones never culled. */
    List<BakedQuad> getQuads(@Nullable Direction side);
}
