// Stand-in for Fabric's ClientEntityEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public final class ClientEntityEvents {
    @FunctionalInterface
    public interface Unload {
        void onUnload(Entity entity, ClientLevel level);
    }

    public static final Event<Unload> ENTITY_UNLOAD = new Event<>(ls -> (entity, level) -> {
        for (Unload l : ls) l.onUnload(entity, level);
    });

    private ClientEntityEvents() {}
}
