// Stand-in for NeoForge's EntityRenderersEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.event;

import java.util.*;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** What the mod registers, kept in order for the host's renderer dispatchers. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        /**
         * Registering only records the provider in these maps, and a repeated type replaces its
         * earlier entry. NeoForge instead passes each one on to Minecraft's entity and block
         * entity renderer tables.
         */
        public final Map<EntityType<?>, EntityRendererProvider<?>> entities = new LinkedHashMap<>();
        public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntities = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            entities.put(type, provider);
        }

        public <T extends BlockEntity, S extends BlockEntityRenderState> void registerBlockEntityRenderer(
                BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
            blockEntities.put(type, provider);
        }
    }

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        public final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
            layers.put(location, supplier);
        }
    }

    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerModelType, EntityRenderer<?, ?>> skins;
        private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers;
        private final EntityModelSet models;

        public AddLayers(Map<PlayerModelType, EntityRenderer<?, ?>> skins, Map<EntityType<?>, EntityRenderer<?, ?>> renderers,
                EntityModelSet models) {
            this.skins = skins;
            this.renderers = renderers;
            this.models = models;
        }

        public Set<PlayerModelType> getSkins() { return skins.keySet(); }
        public EntityRenderer<?, ?> getPlayerRenderer(PlayerModelType skin) { return skins.get(skin); }
        public Set<EntityType<?>> getEntityTypes() { return renderers.keySet(); }

        @SuppressWarnings("unchecked")
        public <T extends Entity> EntityRenderer<T, ?> getRenderer(EntityType<? extends T> type) {
            return (EntityRenderer<T, ?>) renderers.get(type);
        }

        public EntityModelSet getEntityModels() { return models; }
    }
}
