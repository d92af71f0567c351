// Stand-in for Minecraft's BlockItemStateProperties: written from this mod's calls, not the real class.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import org.jetbrains.annotations.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Block-state values an item carries (property name -> value name), applied to the block it places. */
public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());
    public static final Codec<BlockItemStateProperties> CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING)
            .xmap(BlockItemStateProperties::new, BlockItemStateProperties::properties);
    public static final StreamCodec<RegistryFriendlyByteBuf, BlockItemStateProperties> STREAM_CODEC = StreamCodec.of(
            (buf, props) -> {
                buf.writeVarInt(props.properties.size());
                props.properties.forEach((k, v) -> {
                    buf.writeUtf(k);
                    buf.writeUtf(v);
                });
            },
            buf -> {
                Map<String, String> map = new LinkedHashMap<>();
                for (int i = buf.readVarInt(); i > 0; i--) map.put(buf.readUtf(), buf.readUtf());
                return new BlockItemStateProperties(map);
            });

    public BlockItemStateProperties {
        properties = Map.copyOf(properties);
    }

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> copy = new LinkedHashMap<>(properties);
        copy.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(copy);
    }

    @Nullable
    public <T extends Comparable<T>> T get(Property<T> property) {
        String value = properties.get(property.getName());
        return value == null ? null : property.getValue(value).orElse(null);
    }

    public BlockState apply(BlockState state) {
        for (Property<?> property : state.getProperties()) state = set(state, property);
        return state;
    }

    private <T extends Comparable<T>> BlockState set(BlockState state, Property<T> property) {
        String value = properties.get(property.getName());
        return value == null ? state : property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }
}
