package com.melrodex.platform;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.clock.WorldClocks;

/**
 * Sets the overworld's day-time counter through the server's clock manager.
 */
public final class LevelTime {
    private LevelTime() {
    }

    public static void set(MinecraftServer server, long dayTime) {
        // If the registry has no overworld clock, nothing is set and no error is raised.
        server.registryAccess().get(WorldClocks.OVERWORLD)
                .ifPresent(clock -> server.clockManager().setTotalTicks(clock, dayTime));
    }
}
