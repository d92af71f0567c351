// Stand-in for Fabric's ClientTickEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    @FunctionalInterface
    public interface StartTick {
        void onStartTick(Minecraft client);
    }

    public static final Event<StartTick> START_CLIENT_TICK = new Event<>(ls -> (client) -> {
        for (StartTick l : ls) l.onStartTick(client);
    });

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }

    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(ls -> (client) -> {
        for (EndTick l : ls) l.onEndTick(client);
    });

    private ClientTickEvents() {}
}
