// Stand-in for Minecraft's ModelRenderProperties: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.item;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.world.item.ItemDisplayContext;

/** What an item layer takes from its base model: the particle sprite. */
public record ModelRenderProperties(TextureAtlasSprite particleIcon) {
    public static ModelRenderProperties fromResolvedModel(ModelBaker baker, ResolvedModel model, TextureSlots slots) {
        return new ModelRenderProperties(model.resolveParticleMaterial(slots, baker));
    }

    public void applyToLayer(ItemStackRenderState.LayerRenderState layer, ItemDisplayContext displayContext) {
        // The display context is ignored here; Minecraft also sets the layer's transform for that
        // display.
        layer.particleIcon = particleIcon;
    }
}
