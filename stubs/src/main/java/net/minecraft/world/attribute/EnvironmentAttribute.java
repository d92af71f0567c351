// Stand-in for Minecraft's EnvironmentAttribute: written from this mod's calls, not the real class.
package net.minecraft.world.attribute;

import java.util.function.Function;
import net.minecraft.world.level.Level;

/** One attribute of a level's environment, worked out from the level's state. */
public final class EnvironmentAttribute<T> {
    private final String name;
    private final T defaultValue;
    private final Function<Level, T> source;

    EnvironmentAttribute(String name, T defaultValue, Function<Level, T> source) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.source = source;
    }

    public T defaultValue() {
        return defaultValue;
    }

    T valueIn(Level level) {
        return level == null ? defaultValue : source.apply(level);
    }

    @Override
    public String toString() {
        return name;
    }
}
