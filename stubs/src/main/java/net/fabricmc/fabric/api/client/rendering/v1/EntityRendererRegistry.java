// Stand-in for Fabric's EntityRendererRegistry: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    public static final Map<EntityType<?>, EntityRendererProvider<?>> REGISTERED = new LinkedHashMap<>();

    private EntityRendererRegistry() {}

    public static <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
        REGISTERED.put(type, provider);
        net.minecraft.client.renderer.entity.EntityRenderers.register(type, provider);
    }
}
