// Stand-in for Minecraft's StatType: written from this mod's calls, not the real class.
package net.minecraft.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A kind of statistic (items used, custom counters...); get gives the one stat per value. */
public final class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new ConcurrentHashMap<>();

    public StatType(String name) { this.name = name; }

    public Stat<T> get(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }
    @Override public String toString() { return name; }
}
