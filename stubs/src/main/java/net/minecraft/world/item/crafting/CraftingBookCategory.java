// Stand-in for Minecraft's CraftingBookCategory: written from this mod's calls, not the real class.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC;

    /**
     * Unknown names fall back to MISC here; Minecraft's codec for this enum rejects them.
     */
    public static CraftingBookCategory byName(String name) {
        for (CraftingBookCategory c : values()) if (c.name().equalsIgnoreCase(name)) return c;
        return MISC;
    }
}
