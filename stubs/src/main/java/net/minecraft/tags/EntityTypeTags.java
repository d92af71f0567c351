// Stand-in for Minecraft's EntityTypeTags: written from this mod's calls, not the real class.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/** Vanilla entity type tags the mod reads; contents come from data. */
public final class EntityTypeTags {
    private EntityTypeTags() {}

    public static final TagKey<EntityType<?>> UNDEAD = create("undead");

    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
    }
}
