/*
 * After the dispatcher's resource reload method has run, hands MelroDexClient.addLayers a view of
 * the player-renderer map, the entity-renderer map and the entity model supplier, so layers can be
 * attached to the renderers present at that point. The view reads the shadowed fields on every
 * call rather than copying them.
 */
package com.melrodex.fabric.mixin.client;

import com.melrodex.MelroDexClient;
import com.melrodex.platform.client.event.EntityRenderersEvent;

import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderDispatcher.class)
abstract class EntityRenderDispatcherMixin {
    @Shadow
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers;

    @Shadow
    private Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers;

    @Shadow
    @Final
    private Supplier<EntityModelSet> entityModels;

    @Inject(method = "onResourceManagerReload", at = @At("TAIL"))
    private void nyd$addLayers(ResourceManager resourceManager, CallbackInfo ci) {
        // Each method reads its field at call time, so a view kept past this call sees later
        // reassignments of the maps.
        MelroDexClient.addLayers(new EntityRenderersEvent.AddLayers() {
            @Override
            public Set<PlayerModelType> getSkins() {
                // keySet is a live view of the map, not a copy, and removing from it removes
                // entries from the map.
                return EntityRenderDispatcherMixin.this.playerRenderers.keySet();
            }

            @Override
            public @Nullable EntityRenderer<?, ?> getSkin(PlayerModelType skin) {
                return EntityRenderDispatcherMixin.this.playerRenderers.get(skin);
            }

            @Override
            public Set<EntityType<?>> getEntityTypes() {
                return EntityRenderDispatcherMixin.this.renderers.keySet();
            }

            @Override
            public @Nullable <E extends Entity> EntityRenderer<E, ?> getRenderer(EntityType<? extends E> type) {
                //noinspection unchecked
                return (EntityRenderer<E, ?>) EntityRenderDispatcherMixin.this.renderers.get(type);
            }

            @Override
            public EntityModelSet getEntityModels() {
                // Calls the supplier on each request instead of caching its result.
                return EntityRenderDispatcherMixin.this.entityModels.get();
            }
        });
    }
}
