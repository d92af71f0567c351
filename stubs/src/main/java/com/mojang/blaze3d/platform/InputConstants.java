// Stand-in for Minecraft's InputConstants: written from this mod's calls, not the real class.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;
    public static final int REPEAT = 2;
    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    private InputConstants() {
    }

    public enum Type {
        KEYBOARD, SCANCODE, MOUSE;

        public Key getOrCreate(int value) {
            // Makes a new key on each call, while the game caches one per value.
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }
    }
}
