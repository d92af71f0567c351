// Stand-in for Minecraft's Stat: written from this mod's calls, not the real class.
package net.minecraft.stats;

/** One statistic a player counts, e.g. uses of one item. */
public record Stat<T>(StatType<T> type, T value) {
    public T getValue() { return value; }
    public StatType<T> getType() { return type; }
}
