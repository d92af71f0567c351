// Stand-in for Minecraft's DataComponentGetter: written from this mod's calls, not the real class.
package net.minecraft.core.component;

import org.jetbrains.annotations.Nullable;

public interface DataComponentGetter {
    @Nullable <T> T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }
}
