// Stand-in for Minecraft's EntityDataSerializer: written from this mod's calls, not the real class.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** How one kind of synced value is written and copied. */
public interface EntityDataSerializer<T> {
    StreamCodec<? super RegistryFriendlyByteBuf, T> codec();

    default T copy(T value) { return value; }

    static <T> EntityDataSerializer<T> forValueType(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) { return of(codec, v -> v); }

    static <T> EntityDataSerializer<T> of(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, UnaryOperator<T> copier) {
        return new EntityDataSerializer<>() {
            @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> codec() { return codec; }
            @Override public T copy(T value) { return copier.apply(value); }
        };
    }
}
