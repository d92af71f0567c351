// Stand-in for Minecraft's EntityRenderDispatcher: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Camera;
import net.minecraft.client.Options;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;

/** Holds one renderer per entity type and one avatar renderer per player model type. */
public class EntityRenderDispatcher {
    public final Options options;
    public final Camera camera;
    private final Supplier<EntityModelSet> entityModels;
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();
    private Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers = Map.of();

    public EntityRenderDispatcher(Options options, Camera camera, Supplier<EntityModelSet> entityModels) {
        this.options = options;
        this.camera = camera;
        this.entityModels = entityModels;
    }

    /** Makes the renderers afresh from the registered providers. */
    public void onResourceManagerReload(ResourceManager resourceManager) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, entityModels.get());
        this.renderers = EntityRenderers.createEntityRenderers(context);
        this.playerRenderers = EntityRenderers.createAvatarRenderers(context);
        // After both maps are built, this stub passes them and the model set to
        // standin.Hooks.addLayers, a call that vanilla Minecraft's dispatcher does not make.
        standin.Hooks.addLayers(renderers, playerRenderers, entityModels.get());
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) playerRenderers.get(player.getSkin().model());
        }
        return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
    }
}
