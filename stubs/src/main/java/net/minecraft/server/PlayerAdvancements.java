// Stand-in for Minecraft's PlayerAdvancements: written from this mod's calls, not the real class.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** One player's advancement progress, over the server's loaded advancements. */
public class PlayerAdvancements {
    private ServerPlayer player;
    private final Supplier<? extends Collection<AdvancementHolder>> advancements;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();

    public PlayerAdvancements(ServerPlayer player, Supplier<? extends Collection<AdvancementHolder>> advancements) {
        this.player = player;
        this.advancements = advancements;
    }

    public void setPlayer(ServerPlayer player) { this.player = player; }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.value().criteria().keySet()));
    }

    /** Meets one criterion; true when it was not met before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress progress = getOrStartProgress(advancement);
        boolean wasDone = progress.isDone();
        boolean granted = progress.grantProgress(criterion);
        if (granted && !wasDone && progress.isDone()) standin.Hooks.advancementEarned(player, advancement);
        return granted;
    }

    /** Awards every open criterion, of every loaded advancement, that names this trigger. */
    public void trigger(Identifier trigger) {
        // The game has no such method: there, criterion triggers notify listeners each player
        // registered, while here every loaded advancement is scanned on each call.
        for (AdvancementHolder holder : advancements.get()) {
            holder.value().criteria().forEach((name, criterion) -> {
                if (criterion.trigger().equals(trigger) && !getOrStartProgress(holder).isDone()) award(holder, name);
            });
        }
    }
}
