// Stand-in for Minecraft's VillagerData (the older package name): written from this mod's calls, not the real class.
package net.minecraft.world.entity.npc;

/** The older name's static helpers, as the mod's game tests call them. */
public final class VillagerData {
    private VillagerData() {
    }

    public static int getMaxXpPerLevel(int level) {
        return net.minecraft.world.entity.npc.villager.VillagerData.getMaxXpPerLevel(level);
    }
}
