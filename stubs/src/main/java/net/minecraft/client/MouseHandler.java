// Stand-in for Minecraft's MouseHandler: written from this mod's calls, not the real class.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.entity.player.Inventory;

import org.jspecify.annotations.Nullable;

/**
 * The window's mouse: a button goes to the open screen or to the key mappings bound to it; moving with a button held
 * drags the screen; the wheel picks the hotbar slot.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    private boolean isLeftPressed, isMiddlePressed, isRightPressed;
    private double xpos, ypos;
    private @Nullable MouseButtonInfo dragging;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onButton(long window, MouseButtonInfo info, int action) {
        // The window argument is never checked, unlike Minecraft, which ignores button events from
        // any other window.
        if (standin.Hooks.mouseButtonPre(info.button(), action, info.modifiers())) return;
        boolean down = action == InputConstants.PRESS;
        switch (info.button()) {
            case 0 -> isLeftPressed = down;
            case 1 -> isRightPressed = down;
            case 2 -> isMiddlePressed = down;
            default -> { }
        }
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            MouseButtonEvent event = new MouseButtonEvent(gui(xpos), gui(ypos), info);
            dragging = down ? info : null;
            if (down) screen.mouseClicked(event, false);
            else screen.mouseReleased(event);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(info.button());
        KeyMapping.set(key, down);
        if (down) KeyMapping.click(key);
    }

    /**
     * In game, one notch moves the selected hotbar slot by one, on the client and the server (an open screen's
     * scrolling is not stood in).
     */
    public void onScroll(long window, double xOffset, double yOffset) {
        if (minecraft.gui.screen() != null || minecraft.player == null) return;
        if (standin.Hooks.mouseScroll(xOffset, yOffset, isLeftPressed, isMiddlePressed, isRightPressed, xpos, ypos)) return;
        Inventory inventory = minecraft.player.getInventory();
        int steps = (int) Math.signum(yOffset);
        if (steps == 0) return;
        inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - steps, 9));
        if (minecraft.connection != null) minecraft.connection.server().handleSetCarriedItem(inventory.getSelectedSlot());
    }

    /** With a button held down on it, the open screen is dragged (in the GUI's scaled units). */
    public void onMove(long window, double x, double y) {
        Screen screen = minecraft.gui.screen();
        if (screen != null && dragging != null) {
            screen.mouseDragged(new MouseButtonEvent(gui(x), gui(y), dragging), gui(x - xpos), gui(y - ypos));
        }
        // Only screen dragging is done here; Minecraft's MouseHandler also accumulates this
        // movement to turn the player in game.
        this.xpos = x;
        this.ypos = y;
    }

    /** Window pixels to the GUI's scaled units, which screens use. */
    private double gui(double pixels) {
        return pixels / minecraft.getWindow().getGuiScale();
    }

    public boolean isLeftPressed() { return isLeftPressed; }
    public boolean isMiddlePressed() { return isMiddlePressed; }
    public boolean isRightPressed() { return isRightPressed; }
    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
}
