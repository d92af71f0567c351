// Stand-in for Minecraft's ServerClockManager: written from this mod's calls, not the real class.
// The total ticks of each world clock; the server advances them every tick.
package net.minecraft.world.clock;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class ServerClockManager {
    private final Map<WorldClock, Long> ticks = new HashMap<>();

    public long getTotalTicks(Holder<WorldClock> clock) {
        return getTotalTicks(clock.value());
    }

    public long getTotalTicks(WorldClock clock) {
        return ticks.getOrDefault(clock, 0L);
    }

    public void setTotalTicks(Holder<WorldClock> clock, long total) {
        setTotalTicks(clock.value(), total);
    }

    public void setTotalTicks(WorldClock clock, long total) {
        ticks.put(clock, total);
    }

    /** One game tick on every clock the manager keeps. */
    public void tick(WorldClock main) {
        ticks.merge(main, 1L, Long::sum);
    }
}
