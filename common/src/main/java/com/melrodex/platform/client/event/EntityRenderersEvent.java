/*
 * Groups three callback interfaces used during client renderer setup. One binds entity and
 * block-entity types to renderer providers, one registers model layer definitions by location, and
 * one exposes the existing player-skin and entity renderers and the model set so layers can be
 * added. The enclosing class only acts as a namespace, and its private constructor stops it from
 * being instantiated.
 */
package com.melrodex.platform.client.event;

import java.util.Set;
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

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public final class EntityRenderersEvent {
    private EntityRenderersEvent() {}

    /**
     * The generics tie each provider to the type it is registered for: the entity or block-entity
     * type, and for block entities also the render-state type S.
     */
    public interface RegisterRenderers {
        <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                EntityRendererProvider<T> provider);

        <T extends BlockEntity, S extends BlockEntityRenderState> void registerBlockEntityRenderer(
                BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider);
    }

    public interface RegisterLayerDefinitions {
        /**
         * The definition is passed as a Supplier rather than built up front, so the implementation
         * decides when to call get.
         */
        void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> supplier);
    }

    /** Gives access to the player skin renderers and entity renderers so layers can be added to them. */
    public interface AddLayers {
        Set<PlayerModelType> getSkins();

        /**
         * Nullable, so callers must check the result before adding a layer to it.
         */
        @Nullable
        EntityRenderer<?, ?> getSkin(PlayerModelType skin);

        Set<EntityType<?>> getEntityTypes();

        /**
         * Nullable like getSkin; callers should null-check before using the renderer.
         */
        @Nullable
        <T extends Entity> EntityRenderer<T, ?> getRenderer(EntityType<? extends T> entityType);

        EntityModelSet getEntityModels();
    }
}
