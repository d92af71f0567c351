// Stand-in for Minecraft's SoundManager: written from this mod's calls, not the real class.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Keeps the sounds that are playing, with no audio. A one-shot sound plays until the next tick; a
 * looping or tickable one until it is stopped. Every sound started is also kept in order in {@link #played()}.
 */
public class SoundManager {
    private final Set<SoundInstance> active = new LinkedHashSet<>();
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance t && t.isStopped()) return;
        active.add(sound);
        played.add(sound);
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound instanceof TickableSoundInstance t) {
                t.tick();
                if (t.isStopped()) active.remove(sound);
            } else if (!sound.isLooping()) {
                active.remove(sound);
            }
        }
    }

    /**
     * No such list exists in the game's SoundManager; it is never cleared, so it keeps every sound
     * ever started, stopped ones too.
     */
    public List<SoundInstance> played() {
        return played;
    }
}
