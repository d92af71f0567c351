// Stand-in for Minecraft's UUIDUtil: written from this mod's calls, not the real class.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import io.netty.buffer.ByteBuf;
import java.util.Arrays;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    private UUIDUtil() {}

    /** Four ints, most significant first (an int array in NBT). */
    public static final Codec<UUID> CODEC = Codec.of(new Encoder<>() {
        @Override public <T> DataResult<T> encode(UUID uuid, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, ops.createIntList(IntStream.of(uuidToIntArray(uuid))));
        }
    }, new Decoder<>() {
        @Override public <T> DataResult<Pair<UUID, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getIntStream(input).flatMap(s -> {
                int[] a = s.toArray();
                return a.length == 4 ? DataResult.success(Pair.of(uuidFromIntArray(a), ops.empty()))
                        : DataResult.error(() -> "Input is not a list of 4 elements: " + Arrays.toString(a));
            });
        }
    });
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, uuid) -> { buf.writeLong(uuid.getMostSignificantBits()); buf.writeLong(uuid.getLeastSignificantBits()); },
            buf -> new UUID(buf.readLong(), buf.readLong()));

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public static int[] uuidToIntArray(UUID uuid) {
        long hi = uuid.getMostSignificantBits(), lo = uuid.getLeastSignificantBits();
        return new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo};
    }
}
