// Stand-in for Minecraft's EntityRendererProvider: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /**
     * Only the dispatcher and model set are carried here, far fewer services than the game's
     * context holds.
     */
    record Context(EntityRenderDispatcher entityRenderDispatcher, EntityModelSet modelSet) {
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return modelSet.bakeLayer(layer);
        }
    }
}
