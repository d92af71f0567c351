// Stand-in for Minecraft's InventoryScreen: written from this mod's calls, not the real class.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

/** The player's own inventory with its 2x2 crafting grid, over the player's inventory menu; opened by the inventory key. */
public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    /**
     * This stub has no recipe book and no drawn player, both of which Minecraft's inventory screen
     * has.
     */
    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting"), 176, 166);
        this.titleLabelX = 97;
    }
}
