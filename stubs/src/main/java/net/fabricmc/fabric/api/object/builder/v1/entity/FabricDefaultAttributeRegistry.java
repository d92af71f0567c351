// Stand-in for Fabric's FabricDefaultAttributeRegistry: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

public final class FabricDefaultAttributeRegistry {
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> REGISTERED = new LinkedHashMap<>();

    private FabricDefaultAttributeRegistry() {}

    public static void register(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        REGISTERED.put(type, supplier);
        net.minecraft.world.entity.ai.attributes.DefaultAttributes.put(type, supplier);
    }
}
