// Stand-in for Minecraft's GossipContainer: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/** What a villager has heard about each player, by gossip type. */
public class GossipContainer {
    private final Map<UUID, EnumMap<GossipType, Integer>> gossips = new HashMap<>();

    public void add(UUID target, GossipType type, int amount) {
        EnumMap<GossipType, Integer> of = gossips.computeIfAbsent(target, k -> new EnumMap<>(GossipType.class));
        int value = Math.max(0, Math.min(type.max, of.getOrDefault(type, 0) + amount));
        if (value == 0) of.remove(type); else of.put(type, value);
        if (of.isEmpty()) gossips.remove(target);
    }

    public void remove(UUID target, GossipType type) {
        EnumMap<GossipType, Integer> of = gossips.get(target);
        if (of != null) of.remove(type);
    }

    public int getReputation(UUID target, Predicate<GossipType> types) {
        EnumMap<GossipType, Integer> of = gossips.get(target);
        if (of == null) return 0;
        int sum = 0;
        for (Map.Entry<GossipType, Integer> e : of.entrySet()) {
            if (types.test(e.getKey())) sum += e.getValue() * e.getKey().weight;
        }
        return sum;
    }
}
