// Stand-in for Minecraft's FriendlyByteBuf: written from this mod's calls, not the real class.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;

/** A netty buffer with the game's extra read/write helpers. */
public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public FriendlyByteBuf writeVarInt(int value) { VarInt.write(this, value); return this; }
    public int readVarInt() { return VarInt.read(this); }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeUtf(String value) { ByteBufCodecs.STRING_UTF8.encode(this, value); return this; }
    public String readUtf() { return ByteBufCodecs.STRING_UTF8.decode(this); }
}
