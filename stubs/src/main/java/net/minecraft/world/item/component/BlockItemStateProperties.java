// Stand-in for Minecraft's BlockItemStateProperties: written from this mod's calls, not the real class.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Block-state values an item carries, keyed by property name; applied to the block it places. */
public record BlockItemStateProperties(Map<String, Comparable<?>> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, Comparable<?>> copy = new LinkedHashMap<>(properties);
        copy.put(property.getName(), value);
        return new BlockItemStateProperties(Map.copyOf(copy));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Comparable<T>> T get(Property<T> property) {
        return (T) properties.get(property.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState apply(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            Comparable<?> value = properties.get(property.getName());
            if (value != null) state = state.setValue((Property) property, (Comparable) value);
        }
        return state;
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }
}
