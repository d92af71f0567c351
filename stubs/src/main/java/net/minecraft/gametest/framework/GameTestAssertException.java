// Stand-in for Minecraft's GameTestAssertException: written from this mod's calls, not the real class.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    private final int tick;

    public GameTestAssertException(String message, int tick) {
        super(message);
        this.tick = tick;
    }

    public int tick() {
        return tick;
    }
}
