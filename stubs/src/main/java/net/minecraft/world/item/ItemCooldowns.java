// Stand-in for Minecraft's ItemCooldowns: written from this mod's calls, not the real class.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-player item cooldowns, counted in the player's ticks. */
public class ItemCooldowns {
    /**
     * Keyed by item here; the real class keys by cooldown group, which the use_cooldown component
     * can share across items.
     */
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public void addCooldown(ItemStack stack, int ticks) {
        if (!stack.isEmpty()) endTicks.put(stack.getItem(), tickCount + ticks);
    }

    public boolean isOnCooldown(ItemStack stack) {
        Integer end = endTicks.get(stack.getItem());
        return end != null && end > tickCount;
    }

    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
