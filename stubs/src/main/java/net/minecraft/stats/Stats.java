// Stand-in for Minecraft's Stats: written from this mod's calls, not the real class.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class Stats {
    private Stats() {}

    public static final StatType<Identifier> CUSTOM = new StatType<>("minecraft:custom");
    public static final StatType<Item> ITEM_USED = new StatType<>("minecraft:used");
    /** A CUSTOM counter: ticks since the player last slept (phantoms spawn when it grows). */
    public static final Identifier TIME_SINCE_REST = Identifier.withDefaultNamespace("time_since_rest");
}
