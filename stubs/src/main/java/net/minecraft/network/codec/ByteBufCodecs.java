// Stand-in for Minecraft's ByteBufCodecs: written from this mod's calls, not the real class.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.VarInt;
import net.minecraft.resources.ResourceKey;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of((b, v) -> b.writeBoolean(v), ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of((b, v) -> b.writeInt(v), ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of((b, v) -> b.writeLong(v), ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarInt::writeLong, VarInt::readLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of((b, v) -> b.writeFloat(v), ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of((b, v) -> b.writeDouble(v), ByteBuf::readDouble);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = byteArray(Integer.MAX_VALUE);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(Short.MAX_VALUE);
    /**
     * The stub uses its own byte layout: VarInt counts, a type byte before every list element,
     * compounds as a count followed by name and tagged value, and strings as VarInt-length UTF-8.
     * The game instead writes standard NBT, with unsigned-short modified UTF-8 strings, int
     * counts, one element type per list and compounds closed by an end tag, and it caps the size
     * it reads.
     */
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(ByteBufCodecs::writeTag, b -> readTag(b, b.readByte()));
    /**
     * A non-compound tag decodes to an empty CompoundTag here, whereas the game throws a decoder
     * error.
     */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(ByteBufCodecs::writeTag,
            b -> readTag(b, b.readByte()) instanceof CompoundTag c ? c : new CompoundTag());

    static StreamCodec<ByteBuf, byte[]> byteArray(int maxSize) {
        return StreamCodec.of((b, bytes) -> {
            // Size errors here are IllegalArgumentException, whereas the game throws netty's
            // EncoderException or DecoderException.
            if (bytes.length > maxSize) throw new IllegalArgumentException("ByteArray with size " + bytes.length + " is bigger than allowed " + maxSize);
            VarInt.write(b, bytes.length);
            b.writeBytes(bytes);
        }, b -> {
            int n = VarInt.read(b);
            if (n > maxSize) throw new IllegalArgumentException("ByteArray with size " + n + " is bigger than allowed " + maxSize);
            byte[] bytes = new byte[n];
            b.readBytes(bytes);
            return bytes;
        });
    }

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, s) -> {
            if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            VarInt.write(b, bytes.length);
            b.writeBytes(bytes);
        }, b -> {
            int n = VarInt.read(b);
            if (n > maxLength * 3) throw new IllegalArgumentException("String buffer length " + n + " is longer than allowed " + maxLength * 3);
            String s = b.toString(b.readerIndex(), n, StandardCharsets.UTF_8);
            b.skipBytes(n);
            if (s.length() > maxLength) throw new IllegalArgumentException("String length " + s.length() + " is longer than allowed " + maxLength);
            return s;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() { return list(Integer.MAX_VALUE); }
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((b, list) -> {
            if (list.size() > maxSize) throw new IllegalArgumentException("List too long: " + list.size() + " > " + maxSize);
            VarInt.write(b, list.size());
            for (V v : list) codec.encode(b, v);
        }, b -> {
            int n = VarInt.read(b);
            if (n > maxSize) throw new IllegalArgumentException("List too long: " + n + " > " + maxSize);
            List<V> out = new ArrayList<>(Math.min(n, 65536));
            for (int i = 0; i < n; i++) out.add(codec.decode(b));
            return out;
        });
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((b, o) -> {
            b.writeBoolean(o.isPresent());
            o.ifPresent(v -> codec.encode(b, v));
        }, b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }

    /** A registry entry written as its numeric id in the buffer's registries. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((b, v) -> VarInt.write(b, b.registryAccess().lookupOrThrow(key).getIdOrThrow(v)),
                b -> b.registryAccess().lookupOrThrow(key).byIdOrThrow(VarInt.read(b)));
    }

    private static void writeTag(ByteBuf b, Tag tag) {
        b.writeByte(tag.getId());
        writePayload(b, tag);
    }
    private static void writePayload(ByteBuf b, Tag tag) {
        if (tag instanceof ByteTag t) b.writeByte(t.value());
        else if (tag instanceof ShortTag t) b.writeShort(t.value());
        else if (tag instanceof IntTag t) b.writeInt(t.value());
        else if (tag instanceof LongTag t) b.writeLong(t.value());
        else if (tag instanceof FloatTag t) b.writeFloat(t.value());
        else if (tag instanceof DoubleTag t) b.writeDouble(t.value());
        else if (tag instanceof StringTag t) STRING_UTF8.encode(b, t.value());
        else if (tag instanceof ByteArrayTag t) BYTE_ARRAY.encode(b, t.getAsArray());
        else if (tag instanceof IntArrayTag t) { VarInt.write(b, t.size()); for (int i : t.getAsArray()) b.writeInt(i); }
        else if (tag instanceof LongArrayTag t) { VarInt.write(b, t.size()); for (long l : t.getAsArray()) b.writeLong(l); }
        else if (tag instanceof ListTag t) { VarInt.write(b, t.size()); for (Tag e : t) writeTag(b, e); }
        else if (tag instanceof CompoundTag t) {
            VarInt.write(b, t.size());
            for (String k : t.keySet()) { STRING_UTF8.encode(b, k); writeTag(b, t.get(k)); }
        }
    }
    private static Tag readTag(ByteBuf b, byte id) {
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(b.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(b.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(b.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(b.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(b.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(b.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(STRING_UTF8.decode(b));
            case Tag.TAG_BYTE_ARRAY: return new ByteArrayTag(BYTE_ARRAY.decode(b));
            case Tag.TAG_INT_ARRAY: { int[] a = new int[VarInt.read(b)]; for (int i = 0; i < a.length; i++) a[i] = b.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[VarInt.read(b)]; for (int i = 0; i < a.length; i++) a[i] = b.readLong(); return new LongArrayTag(a); }
            case Tag.TAG_LIST: { ListTag l = new ListTag(); int n = VarInt.read(b); for (int i = 0; i < n; i++) l.add(readTag(b, b.readByte())); return l; }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                int n = VarInt.read(b);
                for (int i = 0; i < n; i++) { String k = STRING_UTF8.decode(b); c.put(k, readTag(b, b.readByte())); }
                return c;
            }
            // Any id outside 1 to 12, including 0, reads as EndTag without consuming bytes,
            // whereas the game reports an invalid tag id as an error.
            default: return EndTag.INSTANCE;
        }
    }
}
