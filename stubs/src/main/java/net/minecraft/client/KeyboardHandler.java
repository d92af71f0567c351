// Stand-in for Minecraft's KeyboardHandler: written from this mod's calls, not the real class.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/** The window's keyboard: a key goes to the open screen, or else to the key mappings bound to it. */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int action, KeyEvent event) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            // A release while a screen is open is dropped here; the game passes it to the screen's
            // keyReleased.
            if (action != InputConstants.RELEASE) screen.keyPressed(event);
            return;
        }
        InputConstants.Key key = InputConstants.Type.KEYBOARD.getOrCreate(event.key());
        KeyMapping.set(key, action != InputConstants.RELEASE);
        if (action == InputConstants.PRESS) KeyMapping.click(key);
        standin.Hooks.key(event.key(), event.scancode(), action, event.modifiers());
    }
}
