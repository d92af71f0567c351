// Stand-in for Minecraft's RegistryOps: written from this mod's calls, not the real class.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import java.nio.ByteBuffer;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;

/** A format (NBT, JSON) plus the registries that codecs of registry entries look names up in. */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate instanceof RegistryOps<T> r ? r.delegate : delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate, lookupProvider);
    }

    /**
     * This accessor hands out the provider itself. The game's RegistryOps has no such method; it
     * answers owner and getter lookups for each registry instead, and this stub has neither.
     */
    public HolderLookup.Provider lookupProvider() { return lookupProvider; }

    @Override public T empty() { return delegate.empty(); }
    @Override public T emptyMap() { return delegate.emptyMap(); }
    @Override public T emptyList() { return delegate.emptyList(); }
    @Override public T createNumeric(Number v) { return delegate.createNumeric(v); }
    @Override public T createByte(byte v) { return delegate.createByte(v); }
    @Override public T createShort(short v) { return delegate.createShort(v); }
    @Override public T createInt(int v) { return delegate.createInt(v); }
    @Override public T createLong(long v) { return delegate.createLong(v); }
    @Override public T createFloat(float v) { return delegate.createFloat(v); }
    @Override public T createDouble(double v) { return delegate.createDouble(v); }
    @Override public T createBoolean(boolean v) { return delegate.createBoolean(v); }
    @Override public T createString(String v) { return delegate.createString(v); }
    @Override public T createList(Stream<T> v) { return delegate.createList(v); }
    @Override public T createMap(Stream<Pair<T, T>> v) { return delegate.createMap(v); }
    @Override public T createIntList(IntStream v) { return delegate.createIntList(v); }
    @Override public T createLongList(LongStream v) { return delegate.createLongList(v); }
    @Override public T createByteList(ByteBuffer v) { return delegate.createByteList(v); }
    @Override public DataResult<Number> getNumberValue(T in) { return delegate.getNumberValue(in); }
    @Override public DataResult<Boolean> getBooleanValue(T in) { return delegate.getBooleanValue(in); }
    @Override public DataResult<String> getStringValue(T in) { return delegate.getStringValue(in); }
    @Override public DataResult<Stream<T>> getStream(T in) { return delegate.getStream(in); }
    @Override public DataResult<IntStream> getIntStream(T in) { return delegate.getIntStream(in); }
    @Override public DataResult<LongStream> getLongStream(T in) { return delegate.getLongStream(in); }
    @Override public DataResult<ByteBuffer> getByteBuffer(T in) { return delegate.getByteBuffer(in); }
    @Override public DataResult<Stream<Pair<T, T>>> getMapValues(T in) { return delegate.getMapValues(in); }
    @Override public DataResult<MapLike<T>> getMap(T in) { return delegate.getMap(in); }
    @Override public DataResult<T> mergeToList(T list, T value) { return delegate.mergeToList(list, value); }
    @Override public DataResult<T> mergeToMap(T map, T key, T value) { return delegate.mergeToMap(map, key, value); }
    @Override public DataResult<T> mergeToPrimitive(T prefix, T value) { return delegate.mergeToPrimitive(prefix, value); }
    @Override public T remove(T input, String key) { return delegate.remove(input, key); }
    @Override public <U> U convertTo(DynamicOps<U> out, T input) { return delegate.convertTo(out, input); }
    @Override public RecordBuilder<T> mapBuilder() { return new RecordBuilder.MapBuilder<>(this); }
    @Override public String toString() { return "RegistryOps[" + delegate + "]"; }
}
