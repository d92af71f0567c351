// Stand-in for Minecraft's MouseHandler: written from this mod's calls, not the real class.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.entity.player.Inventory;

/** The window's mouse: a button goes to the open screen or to the key mappings bound to it; the wheel picks the hotbar slot. */
public class MouseHandler {
    private final Minecraft minecraft;
    private boolean isLeftPressed, isMiddlePressed, isRightPressed;
    private double xpos, ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onButton(long window, MouseButtonInfo info, int action) {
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
            MouseButtonEvent event = new MouseButtonEvent(xpos, ypos, info);
            if (down) screen.mouseClicked(event, false);
            else screen.mouseReleased(event);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(info.button());
        KeyMapping.set(key, down);
        if (down) KeyMapping.click(key);
    }

    /** In game, one notch moves the selected hotbar slot by one (an open screen's scrolling is not stood in). */
    public void onScroll(long window, double xOffset, double yOffset) {
        if (minecraft.gui.screen() != null || minecraft.player == null) return;
        if (standin.Hooks.mouseScroll(xOffset, yOffset, isLeftPressed, isMiddlePressed, isRightPressed, xpos, ypos)) return;
        Inventory inventory = minecraft.player.getInventory();
        int steps = (int) Math.signum(yOffset);
        if (steps != 0) inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - steps, 9));
    }

    public void onMove(long window, double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    public boolean isLeftPressed() { return isLeftPressed; }
    public boolean isMiddlePressed() { return isMiddlePressed; }
    public boolean isRightPressed() { return isRightPressed; }
    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
}
