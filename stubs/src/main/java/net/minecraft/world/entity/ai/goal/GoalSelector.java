// Stand-in for Minecraft's GoalSelector: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs goals by priority (lower number first). A goal starts when it can be used and each of its
 * flags is free or held by an interruptible goal of a worse priority, which is then stopped.
 */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private int tickCount;

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void tick() {
        tickCount++;
        for (Entry e : List.copyOf(goals)) {
            if (e.running && !e.goal.canContinueToUse()) stop(e);
        }
        lockedFlags.values().removeIf(e -> !e.running);
        for (Entry e : List.copyOf(goals)) {
            // Minecraft also skips goals whose flags the mob has disabled; there is no such check
            // here.
            if (e.running || !canTake(e) || !e.goal.canUse()) continue;
            for (Goal.Flag flag : e.goal.getFlags()) {
                Entry holder = lockedFlags.get(flag);
                if (holder != null && holder != e) stop(holder);
                lockedFlags.put(flag, e);
            }
            e.running = true;
            e.goal.start();
        }
        for (Entry e : List.copyOf(goals)) {
            // Slow goals are halved by this selector's own counter; in Minecraft tick updates
            // every running goal, and the mob runs full selection only every other tick.
            if (e.running && (e.goal.requiresUpdateEveryTick() || tickCount % 2 == 0)) e.goal.tick();
        }
    }

    private boolean canTake(Entry e) {
        for (Goal.Flag flag : e.goal.getFlags()) {
            Entry holder = lockedFlags.get(flag);
            if (holder != null && holder.running && (holder.priority <= e.priority || !holder.goal.isInterruptable())) return false;
        }
        return true;
    }

    private void stop(Entry e) {
        e.running = false;
        e.goal.stop();
        lockedFlags.values().removeIf(holder -> holder == e);
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
