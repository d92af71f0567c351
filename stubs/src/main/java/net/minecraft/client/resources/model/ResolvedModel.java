// Stand-in for Minecraft's ResolvedModel: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.TextureSlots;

/** A model with its parents resolved, ready to bake. */
public interface ResolvedModel {
    TextureSlots getTopTextureSlots();

    boolean getTopAmbientOcclusion();

    List<BakedQuad> bakeTopGeometry(TextureSlots slots, ModelBaker baker, BlockModelRotation rotation);

    TextureAtlasSprite resolveParticleMaterial(TextureSlots slots, ModelBaker baker);
}
