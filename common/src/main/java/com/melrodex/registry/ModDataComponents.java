/*
 * Registers the item data components the mod stores on stacks, each one paired with a codec for
 * saving and a stream codec for the network. Every public holder goes through the private register
 * helper, which adds an entry named by its string to COMPONENTS and passes a supplier that builds
 * the type. Other code reads and writes these values on stacks through the holders declared here.
 */
package com.melrodex.registry;

import com.melrodex.MelroDex;
import com.melrodex.daruma.DarumaWish;
import com.melrodex.dondo.Toast;
import com.melrodex.fukuwarai.FukuwaraiFace;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.koma.KomaPaint;
import com.melrodex.koma.KomaSpin;
import com.melrodex.omikuji.Fortune;
import com.melrodex.osechi.Engi;
import com.melrodex.platform.registry.DeferredHolder;
import com.melrodex.platform.registry.DeferredRegister;
import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * アイテムのデータコンポーネント。Every component is saved with the stack and also sent to
 * clients, which read them for tooltips and rendering.
 */
public final class ModDataComponents {

    /**
     * Static fields initialise in text order and every holder below calls register while the class
     * loads, so this field must stay above them or register would find it null.
     */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MelroDex.MODID);

    /** The colours and pattern painted on a koma. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<KomaPaint>> KOMA =
            register("koma", KomaPaint.CODEC, KomaPaint.STREAM_CODEC);
    /** The spin a held koma still carries; absent at rest. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<KomaSpin>> KOMA_SPIN =
            register("koma_spin", KomaSpin.CODEC, KomaSpin.STREAM_CODEC);
    /** The day the shishigashira was last fed. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> LION_FED =
            register("lion_fed", Codec.LONG, ByteBufCodecs.VAR_LONG);
    /** A written kakizome sheet. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Calligraphy>> CALLIGRAPHY =
            register("calligraphy", Calligraphy.CODEC, Calligraphy.STREAM_CODEC);
    /** The wish an eye-painted daruma carries. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<DarumaWish>> DARUMA_WISH =
            register("daruma_wish", DarumaWish.CODEC, DarumaWish.STREAM_CODEC);
    /** A finished fukuwarai face. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FukuwaraiFace>> FUKUWARAI =
            register("fukuwarai", FukuwaraiFace.CODEC, FukuwaraiFace.STREAM_CODEC);
    /** The engi blessings a kagami mochi gathered from its offerings. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<Engi>>> BLESSING =
            register("blessing", Engi.CODEC.listOf(), Engi.STREAM_CODEC.apply(ByteBufCodecs.list()));
    /** The omikuji slip drawn. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Fortune>> FORTUNE =
            register("fortune", Fortune.CODEC, Fortune.STREAM_CODEC);
    /** How far the mochi on a pole is toasted. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Toast>> TOAST =
            register("toast", Toast.CODEC, Toast.STREAM_CODEC);

    /**
     * The codec and stream codec must describe the same V. The bound `? super
     * RegistryFriendlyByteBuf` lets plain buffer codecs be passed as well as registry-aware ones,
     * as LION_FED does with ByteBufCodecs.VAR_LONG. BLESSING shows the list case:
     * Engi.CODEC.listOf() on disk and the Engi stream codec wrapped by ByteBufCodecs.list() on the
     * wire, so both carry the whole list in order.
     */
    private static <V> DeferredHolder<DataComponentType<?>, DataComponentType<V>> register(String name,
            Codec<V> codec, StreamCodec<? super RegistryFriendlyByteBuf, V> streamCodec) {
        // The type is built inside the supplier, so building it is left to COMPONENTS.register and
        // does not happen when the class loads. persistent() needs the codec and
        // networkSynchronized() the stream codec, which is why the helper takes both.
        return COMPONENTS.register(name,
                () -> DataComponentType.<V>builder().persistent(codec).networkSynchronized(streamCodec).build());
    }

    /**
     * Private and empty: the class only holds static fields.
     */
    private ModDataComponents() {
    }
}
