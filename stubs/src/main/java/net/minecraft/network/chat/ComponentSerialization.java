// Stand-in for Minecraft's ComponentSerialization: written from this mod's calls, not the real class.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Components as maps: {"text": ...} or {"translate": key, "fallback"?, "with": [args]}, style fields
 * (color, bold, italic, underlined, strikethrough, obfuscated) and "extra" siblings.
 */
public final class ComponentSerialization {
    private ComponentSerialization() {}

    public static final Codec<Component> CODEC = Codec.of(new Encoder<>() {
        @Override public <T> DataResult<T> encode(Component c, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, write(c, ops));
        }
    }, new Decoder<>() {
        @Override public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(c -> Pair.of(c, ops.empty()));
        }
    });

    /** Sent as the NBT form of CODEC. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.TAG.<Component>map(
            tag -> CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow(), c -> CODEC.encodeStart(NbtOps.INSTANCE, c).getOrThrow()).cast();

    /**
     * Always produces a map, whereas the game writes an unstyled literal with no siblings as a
     * bare string.
     */
    private static <T> T write(Component c, DynamicOps<T> ops) {
        RecordBuilder<T> b = ops.mapBuilder();
        if (c.getContents() instanceof ComponentContents.Translatable t) {
            b.add("translate", ops.createString(t.key()));
            if (t.fallback() != null) b.add("fallback", ops.createString(t.fallback()));
            if (t.args().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object a : t.args()) {
                    if (a instanceof Component ac) args.add(write(ac, ops));
                    else if (a instanceof Integer || a instanceof Short || a instanceof Byte) args.add(ops.createInt(((Number) a).intValue()));
                    else if (a instanceof Long l) args.add(ops.createLong(l));
                    else if (a instanceof Number n) args.add(ops.createDouble(n.doubleValue()));
                    else if (a instanceof Boolean z) args.add(ops.createBoolean(z));
                    else args.add(ops.createString(String.valueOf(a)));
                }
                b.add("with", ops.createList(args.stream()));
            }
        } else if (c.getContents() instanceof ComponentContents.Literal l) {
            b.add("text", ops.createString(l.text()));
        }
        Style s = c.getStyle();
        if (s.getColor() != null) b.add("color", ops.createString(s.getColor().serialize()));
        flag(b, ops, "bold", s.bold());
        flag(b, ops, "italic", s.italic());
        flag(b, ops, "underlined", s.underlined());
        flag(b, ops, "strikethrough", s.strikethrough());
        flag(b, ops, "obfuscated", s.obfuscated());
        if (!c.getSiblings().isEmpty()) b.add("extra", ops.createList(c.getSiblings().stream().map(x -> write(x, ops))));
        return b.build(ops.empty()).getOrThrow();
    }

    private static <T> void flag(RecordBuilder<T> b, DynamicOps<T> ops, String name, Boolean value) {
        if (value != null) b.add(name, ops.createBoolean(value));
    }

    private static <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
        DataResult<String> plain = ops.getStringValue(input);
        if (plain.isSuccess()) return plain.map(Component::literal);
        // A list input fails here because getMap errors, whereas the game reads a list as its
        // first component with the rest appended as siblings.
        return ops.getMap(input).flatMap(map -> {
            MutableComponent c;
            String key = string(ops, map, "translate");
            if (key != null) {
                List<Object> args = new ArrayList<>();
                T with = map.get("with");
                if (with != null) {
                    for (T a : ops.getStream(with).result().orElse(java.util.stream.Stream.empty()).toList()) {
                        DataResult<String> s = ops.getStringValue(a);
                        DataResult<Number> n = ops.getNumberValue(a);
                        if (s.isSuccess()) args.add(s.getOrThrow());
                        else if (n.isSuccess()) args.add(n.getOrThrow());
                        else {
                            DataResult<Component> ac = read(ops, a);
                            if (ac.isError()) return ac;
                            args.add(ac.getOrThrow());
                        }
                    }
                }
                c = Component.translatableWithFallback(key, string(ops, map, "fallback"), args.toArray());
            } else {
                String text = string(ops, map, "text");
                if (text == null) return DataResult.error(() -> "Not a text component: " + input);
                c = Component.literal(text);
            }
            Style style = Style.EMPTY;
            String color = string(ops, map, "color");
            if (color != null) style = style.withColor(TextColor.parseColor(color));
            style = style.withBold(flag(ops, map, "bold")).withItalic(flag(ops, map, "italic")).withUnderlined(flag(ops, map, "underlined"))
                    .withStrikethrough(flag(ops, map, "strikethrough")).withObfuscated(flag(ops, map, "obfuscated"));
            c.setStyle(style);
            T extra = map.get("extra");
            if (extra != null) {
                for (T e : ops.getStream(extra).result().orElse(java.util.stream.Stream.empty()).toList()) {
                    DataResult<Component> sibling = read(ops, e);
                    if (sibling.isError()) return sibling;
                    c.append(sibling.getOrThrow());
                }
            }
            return DataResult.success(c);
        });
    }

    private static <T> String string(DynamicOps<T> ops, MapLike<T> map, String key) {
        T v = map.get(key);
        return v == null ? null : ops.getStringValue(v).result().orElse(null);
    }

    private static <T> Boolean flag(DynamicOps<T> ops, MapLike<T> map, String key) {
        T v = map.get(key);
        return v == null ? null : ops.getBooleanValue(v).result().orElse(null);
    }
}
