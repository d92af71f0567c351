// Stand-in for NeoForge's LevelTickEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelTickEvent extends Event {
    /**
     * Extends Event, not LevelTickEvent as in NeoForge.
     */
    public static class Post extends Event {
        private final Level level;
        public Post(Level level) {
            this.level = level;
        }
        public Level getLevel() { return level; }
    }
}
