// Stand-in for Fabric's EntityTrackingEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityTrackingEvents {
    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }

    public static final Event<StartTracking> START_TRACKING = new Event<>(ls -> (trackedEntity, player) -> {
        for (StartTracking l : ls) l.onStartTracking(trackedEntity, player);
    });

    private EntityTrackingEvents() {}
}
