// Stand-in for Minecraft's GameEvent: written from this mod's calls, not the real class.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A vibration-making event; sculk sensors are not simulated, so an event only carries its range. */
public record GameEvent(int notificationRadius) {
    private static final ResourceKey<Registry<GameEvent>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("game_event"));
    public static final Holder.Reference<GameEvent> EAT = register("eat");

    private static Holder.Reference<GameEvent> register(String name) {
        return new Holder.Reference<>(ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace(name)), new GameEvent(16));
    }
}
