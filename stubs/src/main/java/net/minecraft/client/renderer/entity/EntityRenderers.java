// Stand-in for Minecraft's EntityRenderers: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.PlayerModelType;

/** The registered entity renderer providers (the vanilla ones the mod touches, then the mod's). */
public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    static {
        register(EntityTypes.VILLAGER, VillagerRenderer::new);
        register(EntityTypes.WANDERING_TRADER, WanderingTraderRenderer::new);
    }

    private EntityRenderers() {
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /**
     * There is no check here that every entity type has a renderer; the game throws when one is
     * missing.
     */
    public static Map<EntityType<?>, EntityRenderer<?, ?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
        PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        return renderers;
    }

    public static Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> createAvatarRenderers(
            EntityRendererProvider.Context context) {
        Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> renderers = new HashMap<>();
        for (PlayerModelType type : PlayerModelType.values()) {
            renderers.put(type, new AvatarRenderer<>(context, type == PlayerModelType.SLIM));
        }
        return renderers;
    }
}
