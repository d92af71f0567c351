// Stand-in for Minecraft's Inventory: written from this mod's calls, not the real class.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A player's slots: 0-8 hotbar, 9-35 main, 36-39 armour (feet to head), 40 offhand. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final Player player;
    private final ItemStack[] slots = new ItemStack[41];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { if (isHotbarSlot(slot)) selected = slot; }

    int slotFor(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> selected;
            case OFFHAND -> SLOT_OFFHAND;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            default -> -1;
        };
    }

    @Override public int getContainerSize() { return slots.length; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < slots.length) slots[slot] = stack; }
    @Override public boolean isEmpty() {
        for (ItemStack s : slots) if (!s.isEmpty()) return false;
        return true;
    }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() ? ItemStack.EMPTY : stack.split(amount);
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }
    /**
     * This does nothing, unlike Minecraft, which counts each change.
     */
    @Override public void setChanged() { }
    @Override public boolean stillValid(Player player) { return player.isAlive(); }
    @Override public void clearContent() { Arrays.fill(slots, ItemStack.EMPTY); }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) if (slots[i].isEmpty()) return i;
        return -1;
    }

    /** Puts as much of the stack as fits into the main slots; the stack shrinks by what went in. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0) {
            // An occupied slot refuses the stack even when it holds the same item, unlike
            // Minecraft, which tops it up.
            if (!slots[slot].isEmpty()) return false;
            slots[slot] = stack.copyAndClear();
            return true;
        }
        // Creative players get no special case here; in Minecraft a stack that fits nowhere is
        // then discarded and counted as added.
        int before = stack.getCount();
        // Fill stacks of the same item first (held slot, offhand, then in order), then empty slots.
        int[] order = new int[INVENTORY_SIZE + 2];
        order[0] = selected;
        order[1] = SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) order[i + 2] = i;
        for (int at : order) {
            if (stack.isEmpty()) break;
            ItemStack here = slots[at];
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int room = Math.min(getMaxStackSize(here), here.getMaxStackSize()) - here.getCount();
                int move = Math.min(room, stack.getCount());
                if (move > 0) {
                    here.grow(move);
                    stack.shrink(move);
                }
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) break;
            slots[free] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
        }
        return stack.getCount() < before;
    }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : slots) if (s.is(item)) n += s.getCount();
        return n;
    }

    public boolean contains(ItemStack stack) {
        // This matches by item only and ignores components, unlike Minecraft, which also needs the
        // same components.
        for (ItemStack s : slots) if (!s.isEmpty() && s.is(stack.getItem())) return true;
        return false;
    }

    public boolean contains(Predicate<ItemStack> test) {
        for (ItemStack s : slots) if (test.test(s)) return true;
        return false;
    }

    /** Removes up to max matching items (max 0 = count only, -1 = all); returns how many matched. */
    public int clearOrCountMatchingItems(Predicate<ItemStack> test, int max, Container craftSlots) {
        int count = 0;
        boolean countOnly = max == 0;
        count += clearOrCount(this, test, max - count, countOnly);
        // The stack held on the cursor is neither counted nor cleared here, unlike Minecraft.
        if (craftSlots != null) count += clearOrCount(craftSlots, test, max - count, countOnly);
        return count;
    }

    private static int clearOrCount(Container container, Predicate<ItemStack> test, int max, boolean countOnly) {
        int count = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            if (s.isEmpty() || !test.test(s)) continue;
            int take = countOnly || max < 0 ? s.getCount() : Math.min(max - count, s.getCount());
            count += take;
            if (!countOnly && take > 0) {
                s.shrink(take);
                if (s.isEmpty()) container.setItem(i, ItemStack.EMPTY);
            }
            if (!countOnly && max >= 0 && count >= max) break;
        }
        return count;
    }

    /** Each item's inventory tick, as the game runs it for a player's items every tick. */
    public void tick() {
        if (!(player.level() instanceof ServerLevel server)) return;
        for (int i = 0; i < slots.length; i++) {
            ItemStack s = slots[i];
            if (s.isEmpty()) continue;
            EquipmentSlot slot = i == selected ? EquipmentSlot.MAINHAND : i == SLOT_OFFHAND ? EquipmentSlot.OFFHAND
                    : i >= 36 ? EquipmentSlot.values()[i - 36 + 2] : null;
            s.inventoryTick(server, player, slot);
        }
    }
}
