// Stand-in for Minecraft's VillagerData: written from this mod's calls, not the real class.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

/** A villager's job and job level (1 novice to 5 master), with the xp each level needs. */
public record VillagerData(Holder<VillagerProfession> profession, int level) {
    public static final int MIN_VILLAGER_LEVEL = 1;
    public static final int MAX_VILLAGER_LEVEL = 5;
    private static final int[] NEXT_LEVEL_XP_THRESHOLDS = {0, 10, 70, 150, 250};

    /**
     * No villager type is kept, unlike Minecraft's VillagerData, which also holds the biome type.
     */
    public VillagerData {
        level = Math.max(MIN_VILLAGER_LEVEL, level);
    }

    public VillagerData withProfession(Holder<VillagerProfession> profession) { return new VillagerData(profession, level); }
    public VillagerData withLevel(int level) { return new VillagerData(profession, level); }

    // The older forms, as the mod's game tests call them.
    public VillagerData setProfession(net.minecraft.world.entity.npc.VillagerProfession profession) {
        return withProfession(VillagerProfession.holder(profession.key()));
    }
    public VillagerData setLevel(int level) { return withLevel(level); }
    public int getLevel() { return level; }

    public static int getMaxXpPerLevel(int level) {
        return canLevelUp(level) ? NEXT_LEVEL_XP_THRESHOLDS[level] : 0;
    }

    public static boolean canLevelUp(int level) {
        return level >= MIN_VILLAGER_LEVEL && level < MAX_VILLAGER_LEVEL;
    }
}
