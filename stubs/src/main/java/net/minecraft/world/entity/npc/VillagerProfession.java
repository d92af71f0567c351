// Stand-in for Minecraft's VillagerProfession (the older form): written from this mod's calls, not the real class.
package net.minecraft.world.entity.npc;

import net.minecraft.resources.ResourceKey;

/** The older form of a job constant, as the mod's game tests name it: it stands for the job's key. */
public final class VillagerProfession {
    public static final VillagerProfession LIBRARIAN =
            new VillagerProfession(net.minecraft.world.entity.npc.villager.VillagerProfession.LIBRARIAN);

    private final ResourceKey<net.minecraft.world.entity.npc.villager.VillagerProfession> key;

    private VillagerProfession(ResourceKey<net.minecraft.world.entity.npc.villager.VillagerProfession> key) {
        this.key = key;
    }

    public ResourceKey<net.minecraft.world.entity.npc.villager.VillagerProfession> key() {
        return key;
    }
}
