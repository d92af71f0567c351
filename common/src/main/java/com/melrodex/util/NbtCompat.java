/*
 * Converts UUIDs, block positions and item stacks to and from NBT through their codecs. It packs a
 * stack list into an "Items" list of compounds tagged with a "Slot" byte and reads that list back.
 * It also stores or reads a whole CompoundTag through ValueOutput/ValueInput with a keyless
 * MapCodec. Item conversion uses a serialization context built from registries(), which falls back
 * to RegistryAccess.EMPTY when no level is given. Empty stacks are written as empty compounds and
 * read back as ItemStack.EMPTY.
 */
package com.melrodex.util;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * NBT 読み書き用のヘルパー群。
 * ItemStack は {@code ItemStack.CODEC}（レジストリコンテキスト付き）で (de)serialize する。
 */
public final class NbtCompat {
    private NbtCompat() {
    }

    public static UUID uuid(Tag tag) {
        // getOrThrow throws if the tag does not decode as a UUID, so callers must pass a tag that
        // holds one.
        return UUIDUtil.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();
    }

    public static Tag uuidTag(UUID uuid) {
        return UUIDUtil.CODEC.encodeStart(NbtOps.INSTANCE, uuid).getOrThrow();
    }

    public static Tag posTag(BlockPos pos) {
        return BlockPos.CODEC.encodeStart(NbtOps.INSTANCE, pos).getOrThrow();
    }

    public static Optional<BlockPos> pos(CompoundTag tag, String key) {
        // The result is empty when the key is missing or its value does not decode as a BlockPos.
        // Unlike the UUID helpers, this does not throw.
        return tag.read(key, BlockPos.CODEC);
    }

    /**
     * ItemStack 用のレジストリ。level が無い場合は空の RegistryAccess を使う。
     */
    public static HolderLookup.Provider registries(@Nullable Level level) {
        // With RegistryAccess.EMPTY, the serialization context carries no registry entries.
        return level != null ? level.registryAccess() : RegistryAccess.EMPTY;
    }

    public static Tag saveItem(ItemStack stack, HolderLookup.Provider registries) {
        // ItemStack.CODEC does not encode empty stacks, so an empty stack becomes an empty
        // compound, and parseItem maps that back to EMPTY.
        if (stack.isEmpty()) {
            return new CompoundTag();
        }
        return ItemStack.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack)
                .getOrThrow();
    }

    public static ItemStack parseItem(HolderLookup.Provider registries, Tag tag) {
        // An empty compound stands for the empty stack. Other tags that fail to parse also fall
        // back to EMPTY instead of throwing, which is unlike saveItem.
        if (tag instanceof CompoundTag compound && compound.isEmpty()) {
            return ItemStack.EMPTY;
        }
        return ItemStack.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag)
                .result()
                .orElse(ItemStack.EMPTY);
    }

    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> items,
                                           boolean alwaysPutTag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                CompoundTag entry = new CompoundTag();
                // The index is stored as a signed byte: 200 becomes -56, and loadAllItems restores
                // 200 with & 255.
                entry.putByte("Slot", (byte) i);
                Tag saved = saveItem(stack, registries);
                // The stack's encoded fields are merged into the same compound beside "Slot"
                // rather than nested under their own key. This is why parseItem can read the entry
                // directly.
                if (saved instanceof CompoundTag savedCompound) {
                    entry.merge(savedCompound);
                }
                list.add(entry);
            }
        }
        // With alwaysPutTag false and every stack empty, no "Items" key is written at all.
        if (!list.isEmpty() || alwaysPutTag) {
            tag.put("Items", list);
        }
        return tag;
    }

    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        return saveAllItems(tag, items, true, registries);
    }

    public static void loadAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = tag.getListOrEmpty("Items");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompoundOrEmpty(i);
            // A missing "Slot" reads as slot 0. Slots at or beyond the list size are skipped.
            // Slots that are absent from the list keep their current stack and are not cleared.
            int slot = entry.getByteOr("Slot", (byte) 0) & 255;
            if (slot < items.size()) {
                items.set(slot, parseItem(registries, entry));
            }
        }
    }

    /**
     * ペイロード丸ごとを NBT のまま書き出す／読み込む。全キーを1度に扱う。
     */
    public static void write(ValueOutput output, CompoundTag tag) {
        // Because ALL_ENTRIES has no key of its own, each entry of the tag is written straight
        // into the output rather than under a wrapper.
        output.store(ALL_ENTRIES, tag);
    }

    public static CompoundTag read(ValueInput input) {
        // With nothing stored, an empty compound comes back instead of null.
        return input.read(ALL_ENTRIES).orElseGet(CompoundTag::new);
    }

    /** ラッパー無しに任意の形式で値を丸ごと一括 (de)serialize する MapCodec。 */
    private static final MapCodec<CompoundTag> ALL_ENTRIES = new MapCodec<>() {
        @Override
        public <T> Stream<T> keys(final DynamicOps<T> ops) {
            // No fixed keys are declared, because the key set comes from whatever the tag or input
            // holds.
            return Stream.empty();
        }

        @Override
        public <T> DataResult<CompoundTag> decode(final DynamicOps<T> ops, final MapLike<T> input) {
            final CompoundTag tag = new CompoundTag();
            // Entries whose key is not a string are dropped. Each value is converted from the
            // source format into NBT.
            input.entries().forEach(entry ->
                    ops.getStringValue(entry.getFirst()).ifSuccess(string ->
                            tag.put(string, ops.convertTo(NbtOps.INSTANCE, entry.getSecond()))));

            return DataResult.success(tag);
        }

        @Override
        public <T> RecordBuilder<T> encode(final CompoundTag tag, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
            // Each tag entry is converted from NBT into the target format and added to the prefix
            // under its own key.
            for (final String key : tag.keySet()) {
                prefix.add(key, NbtOps.INSTANCE.convertTo(ops, tag.get(key)));
            }

            return prefix;
        }
    };
}
