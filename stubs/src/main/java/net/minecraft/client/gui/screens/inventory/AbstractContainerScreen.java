// Stand-in for Minecraft's AbstractContainerScreen: written from this mod's calls, not the real class.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.lwjgl.glfw.GLFW;

/** A screen over a menu: centres its image, draws the background, then labels in image space, then tooltips. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    /**
     * Widgets first; else a left or right click on a slot (shift: a quick move), or outside the image, goes through the
     * client's game mode to the server's menu.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        double x = event.x() - leftPos, y = event.y() - topPos;
        int slotId = x < 0 || y < 0 || x >= imageWidth || y >= imageHeight ? AbstractContainerMenu.SLOT_CLICKED_OUTSIDE : -1;
        for (Slot slot : menu.slots) {
            if (slot.isActive() && x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) slotId = slot.index;
        }
        // Only left and right clicks reach the menu, as PICKUP or QUICK_MOVE; Minecraft's
        // container screen also handles middle-click cloning, drag-splitting, double-click
        // collecting and number-key swaps, and this stub handles none of them.
        if (slotId == -1 || event.button() > 1) return false;
        boolean shift = (event.buttonInfo().modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
        ClickType type = shift && slotId >= 0 ? ClickType.QUICK_MOVE : ClickType.PICKUP;
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, event.button(), type, minecraft.player);
        return true;
    }

    /** Escape: the menu closes on the server (which gets back the carried stack), then here. */
    @Override
    public void onClose() {
        minecraft.connection.server().handleContainerClose(menu.containerId);
        minecraft.player.containerMenu = minecraft.player.inventoryMenu;
        super.onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // No slots, items or carried stack are drawn, unlike Minecraft's container screen.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
        extractTooltip(graphics, mouseX, mouseY);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /**
     * This draws nothing, while Minecraft's screen shows the tooltip of the hovered slot's item.
     */
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
