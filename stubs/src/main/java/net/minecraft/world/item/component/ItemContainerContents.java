// Stand-in for Minecraft's ItemContainerContents: written from this mod's calls, not the real class.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** The slots of a container carried as an item component (copies; trailing empties dropped). */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    /** Saved as a list of {slot, item}; empty slots are left out. */
    public static final Codec<ItemContainerContents> CODEC = Slot.CODEC.listOf().xmap(
            ItemContainerContents::fromSlots, ItemContainerContents::asSlots);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()).map(ItemContainerContents::fromItems, c -> c.items);

    private record Slot(int index, ItemStack item) {
        /**
         * The slot field here takes any int, and neither codec caps the list's length; Minecraft's
         * limits slots to 0 to 255 and lists to 256 entries, and throws when given more than 256
         * items.
         */
        static final Codec<Slot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("slot").forGetter(Slot::index),
                ItemStack.CODEC.fieldOf("item").forGetter(Slot::item)).apply(i, Slot::new));
    }

    private static ItemContainerContents fromSlots(List<Slot> slots) {
        int size = 0;
        for (Slot s : slots) size = Math.max(size, s.index() + 1);
        List<ItemStack> items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
        for (Slot s : slots) items.set(s.index(), s.item());
        return fromItems(items);
    }

    private List<Slot> asSlots() {
        List<Slot> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) out.add(new Slot(i, items.get(i)));
        return out;
    }

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int last = stacks.size();
        while (last > 0 && stacks.get(last - 1).isEmpty()) last--;
        List<ItemStack> copy = new ArrayList<>(last);
        for (int i = 0; i < last; i++) copy.add(stacks.get(i).copy());
        return copy.isEmpty() ? EMPTY : new ItemContainerContents(copy);
    }

    public void copyInto(NonNullList<ItemStack> out) {
        for (int i = 0; i < out.size(); i++) {
            out.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    public List<ItemStack> items() {
        List<ItemStack> copy = new ArrayList<>(items.size());
        for (ItemStack s : items) copy.add(s.copy());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (ItemStack s : items) h = 31 * h + (s.isEmpty() ? 0 : s.getItem().hashCode() * 31 + s.getCount());
        return h;
    }
}
