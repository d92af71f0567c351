// Stand-in for Minecraft's InventoryMenu: written from this mod's calls, not the real class.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * The player's own menu: the crafting result, the 2x2 crafting grid, then the main inventory (9..35) and hotbar (0..8).
 * On the server a change of the grid shows in the result what the recipes make of it; the result is taken whole, and
 * taking it uses up the grid's items, one each.
 */
public class InventoryMenu extends AbstractContainerMenu {
    /**
     * Minecraft's InventoryMenu passes grid changes through the menu's slotsChanged, which also
     * checks that the player may use the recipe; this stub looks up the recipe directly and checks
     * no permissions.
     */
    private final SimpleContainer craftSlots = new SimpleContainer(4) {
        @Override
        public void setChanged() {
            slotsChanged();
        }
    };
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final Player owner;

    /**
     * The active argument is ignored, and no armor or offhand slots are added, unlike Minecraft's
     * 46-slot menu. Slot indices therefore run: result 0, grid 1 to 4, main inventory 5 to 31,
     * hotbar 32 to 40.
     */
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        addSlot(new Slot(resultSlots, 0, 154, 28) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public ItemStack remove(int amount) {
                return super.remove(getItem().getCount());
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // One item is taken from each grid slot and no crafting remainders are left
                // behind, unlike Minecraft's result slot, which leaves remainders such as empty
                // buckets.
                for (int i = 0; i < craftSlots.getContainerSize(); i++) craftSlots.removeItem(i, 1);
            }
        });
        for (int i = 0; i < 4; i++) addSlot(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
    }

    public Container getCraftSlots() {
        return craftSlots;
    }

    /** The grid changed: on the server the result slot shows what the first matching crafting recipe makes of it. */
    private void slotsChanged() {
        if (!(owner.level() instanceof ServerLevel level)) return;
        List<ItemStack> grid = new ArrayList<>();
        for (int i = 0; i < craftSlots.getContainerSize(); i++) grid.add(craftSlots.getItem(i));
        CraftingInput input = CraftingInput.of(2, 2, grid);
        resultSlots.setItem(0, level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(recipe -> recipe.value().assemble(input)).orElse(ItemStack.EMPTY));
    }

    /** Shift-click: the result (crafted) and the grid go to the inventory, main inventory and hotbar to each other. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < 5 ? moveItemStackTo(stack, 5, 41, index == 0)
                : index < 32 ? moveItemStackTo(stack, 32, 41, false)
                : moveItemStackTo(stack, 5, 32, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (index == 0) slot.onTake(player, copy);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Closing gives the grid's items back. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        resultSlots.clearContent();
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack stack = craftSlots.removeItemNoUpdate(i);
            if (!stack.isEmpty() && !owner.getInventory().add(stack)) owner.drop(stack, false);
        }
    }
}
