// Stand-in for Minecraft's SimpleModelWrapper: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** Baked quads as one model part; all of them are unculled (listed under no side). */
public record SimpleModelWrapper(List<BakedQuad> quads, boolean useAmbientOcclusion, TextureAtlasSprite particleIcon)
        implements BlockStateModelPart {
    @Override
    public List<BakedQuad> getQuads(@Nullable Direction side) {
        return side == null ? quads : List.of();
    }
}
