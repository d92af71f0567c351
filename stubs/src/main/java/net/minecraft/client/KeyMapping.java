// Stand-in for Minecraft's KeyMapping: written from this mod's calls, not the real class.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;

/** A named binding to one key or mouse button; presses are counted as clicks until consumed. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final Category category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    /** The host routes a key or button change to every mapping bound to it. */
    public static void set(InputConstants.Key key, boolean down) {
        // Every mapping is scanned here, so a key changed by setKey counts at once; the game
        // routes by a key map that resetMapping must rebuild first.
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) mapping.setDown(down);
        }
    }

    /** Every mapping is let go (a screen opening takes the keys). */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL) mapping.setDown(false);
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) mapping.clickCount++;
        }
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return key.type() == InputConstants.Type.KEYBOARD ? key.getValue() == event.key() && event.key() != -1
                : key.type() == InputConstants.Type.SCANCODE && key.getValue() == event.scancode();
    }

    public boolean matchesMouse(MouseButtonEvent event) {
        return key.type() == InputConstants.Type.MOUSE && key.getValue() == event.button();
    }

    public record Category(Identifier id) {
        public static final Category GAMEPLAY = new Category(Identifier.withDefaultNamespace("gameplay"));
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));

        /**
         * This only wraps the id, while the game also adds the category to the ordered list its
         * controls screen shows.
         */
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
