/*
 * Opens the jubako item held in one hand as a container menu. On construction its stored contents
 * are copied into a SimpleContainer. After that, every container change and the closing of the
 * menu write the contents back onto the held item. The box slots come first, then 27
 * main-inventory slots, then 9 hotbar slots, where the column holding the box is locked.
 * fromNetwork reads the hand, so the client builds the same layout, and the menu stays valid only
 * while that hand holds a jubako.
 */
package com.melrodex.menu;

import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.item.JubakoItem;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class JubakoMenu extends AbstractContainerMenu {
    /**
     * Stays false while the container is first filled. SimpleContainer.setItem triggers
     * setChanged, and without this flag a half-filled container would be saved back onto the item.
     */
    private boolean loaded;

    public static final int TIER_X0 = 8;
    /**
     * Each tier is a column group 68 pixels wide. Tier 1, cell 4 sits at x = 8 + 68 + 4 + 1*18 =
     * 98 and y = 22 + 4 + 1*18 = 44.
     */
    public static final int TIER_STEP = 68;
    public static final int TIER_Y = 22;
    public static final int INV_X = 26;
    public static final int INV_Y = 132;

    private final SimpleContainer container;
    private final InteractionHand hand;
    private final Player player;
    private final int lockedSlot;

    public static JubakoMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        return new JubakoMenu(id, inventory, buf.readEnum(InteractionHand.class));
    }

    public JubakoMenu(int id, Inventory inventory, InteractionHand hand) {
        super(ModMenus.JUBAKO.get(), id);
        this.player = inventory.player;
        this.hand = hand;
        // This is -1 for the off hand, so no hotbar column matches it and nothing is locked.
        this.lockedSlot = hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : -1;

        this.container = new SimpleContainer(JubakoBlockEntity.SIZE) {
            @Override
            public int getMaxStackSize() { return JubakoBlockEntity.MAX_SERVINGS; }

            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                return JubakoBlockEntity.accepts(stack);
            }

            @Override
            public void setChanged() {
                super.setChanged();
                if (loaded) save();
            }
        };
        ItemStack box = player.getItemInHand(hand);
        NonNullList<ItemStack> items = JubakoItem.contents(box);
        // Copies each stored stack into the container slot with the same index.
        for (int i = 0; i < items.size(); i++) {
            this.container.setItem(i, items.get(i));
        }
        this.loaded = true;

        for (int tier = 0; tier < JubakoBlockEntity.TIERS; tier++)
            for (int cell = 0; cell < JubakoBlockEntity.CELLS; cell++) {
                int x = TIER_X0 + tier * TIER_STEP + 4 + (cell % 3) * 18;
                int y = TIER_Y + 4 + (cell / 3) * 18;
                // Slots are added in the order tier*CELLS+cell, which rises by one each step from
                // 0. So menu slot k is box slot k, the layout quickMoveStack relies on.
                this.addSlot(new Slot(this.container, tier * JubakoBlockEntity.CELLS + cell, x, y) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return JubakoBlockEntity.accepts(stack);
                    }

                    @Override
                    public int getMaxStackSize() { return JubakoBlockEntity.MAX_SERVINGS; }
                });
            }

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(inventory, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));

        // The hotbar slot holding the box itself is locked.
        for (int col = 0; col < 9; col++) {
            if (col == this.lockedSlot) {
                // Blocking both pickup and placement keeps the box in the hand. Otherwise
                // stillValid would fail once the box moved.
                this.addSlot(new Slot(inventory, col, INV_X + col * 18, INV_Y + 3 * 18 + 4) {
                    @Override
                    public boolean mayPickup(Player player) { return false; }

                    @Override
                    public boolean mayPlace(ItemStack stack) { return false; }
                });
            } else {
                this.addSlot(new Slot(inventory, col, INV_X + col * 18, INV_Y + 3 * 18 + 4));
            }
        }
    }

    private void save() {
        // Only the server writes contents. The item check stops the contents from being written
        // onto a different item that has replaced the box.
        if (this.player.level().isClientSide()) return;
        ItemStack box = this.player.getItemInHand(this.hand);
        if (!box.is(ModItems.JUBAKO.get())) return;
        // Collects every slot, empties included, so stored positions match the container indices.
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < this.container.getContainerSize(); i++)
            items.add(this.container.getItem(i));
        JubakoItem.setContents(box, items);
    }

    public SimpleContainer container() {
        return this.container;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        int boxEnd = JubakoBlockEntity.SIZE;
        // Box slots move to the player slots, filling from the end of the range. Player slots move
        // into the box only when the item is accepted. Returning EMPTY means nothing moved.
        if (index < boxEnd) {
            if (!this.moveItemStackTo(stack, boxEnd, this.slots.size(), true))
                return ItemStack.EMPTY;
        } else if (JubakoBlockEntity.accepts(stack) && this.moveItemStackTo(stack, 0, boxEnd, false)) {
            // deposited
        } else {
            return ItemStack.EMPTY;
        }
        // When the stack was fully moved, the slot is cleared. A partial move only marks the slot
        // changed so the remainder is synced.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        ItemStack box = player.getItemInHand(this.hand);
        return box.is(ModItems.JUBAKO.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Runs after super, as a final write when the menu closes.
        this.save();
    }
}
