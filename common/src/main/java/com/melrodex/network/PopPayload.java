/*
 * Carries a position, a string key, a colour int and a scale to clients for a pop-up. The server
 * builds it through send, which passes it to Net.near with a 32-block radius. Receivers can read
 * the position back as a Vec3 through pos.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public record PopPayload(double x, double y, double z, String key, int color, float scale) implements CustomPacketPayload {

    public static final Type<PopPayload> TYPE = new Type<>(MelroDex.id("pop"));

    /**
     * The writer and reader must list fields in the same order: three doubles, the UTF-8 key, an
     * int and a float. That is 28 bytes plus the key. Reading inline works because Java evaluates
     * constructor arguments left to right.
     */
    public static final StreamCodec<ByteBuf, PopPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeDouble(p.x);
                buf.writeDouble(p.y);
                buf.writeDouble(p.z);
                ByteBufCodecs.STRING_UTF8.encode(buf, p.key);
                buf.writeInt(p.color);
                buf.writeFloat(p.scale);
            },
            buf -> new PopPayload(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    ByteBufCodecs.STRING_UTF8.decode(buf), buf.readInt(), buf.readFloat())
    );

    /**
     * Builds a new Vec3 on every call; the record itself stores only the three doubles.
     */
    public Vec3 pos() {
        return new Vec3(x, y, z);
    }

    /** Отправить попап всем рядом (32 блока). */
    public static void send(ServerLevel level, Vec3 at, String key, int color, float scale) {
        // The at vector is split into x, y and z unchanged, and the same point is the centre of
        // the 32.0 radius.
        Net.near(level, at, 32.0, new PopPayload(at.x, at.y, at.z, key, color, scale));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
