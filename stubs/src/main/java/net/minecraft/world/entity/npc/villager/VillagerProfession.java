// Stand-in for Minecraft's VillagerProfession: written from this mod's calls, not the real class.
package net.minecraft.world.entity.npc.villager;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A villager's job. The keys name the jobs; holder(key) gives the one holder of each. */
public record VillagerProfession(Component name) {
    public static final ResourceKey<Registry<VillagerProfession>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("villager_profession"));
    private static final Map<ResourceKey<VillagerProfession>, Holder.Reference<VillagerProfession>> HOLDERS = new HashMap<>();

    public static final ResourceKey<VillagerProfession> NONE = create("none");
    public static final ResourceKey<VillagerProfession> LIBRARIAN = create("librarian");
    public static final ResourceKey<VillagerProfession> NITWIT = create("nitwit");

    private static ResourceKey<VillagerProfession> create(String name) {
        ResourceKey<VillagerProfession> key = ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace(name));
        HOLDERS.put(key, new Holder.Reference<>(key,
                new VillagerProfession(Component.translatable("entity.minecraft.villager." + name))));
        return key;
    }

    public static Holder<VillagerProfession> holder(ResourceKey<VillagerProfession> key) {
        // Only none, librarian and nitwit are known, so any other key gives null, while
        // Minecraft's registry holds every job.
        return HOLDERS.get(key);
    }
}
