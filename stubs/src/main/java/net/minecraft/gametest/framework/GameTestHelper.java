// Stand-in for Minecraft's GameTestHelper: written from this mod's calls, not the real class.
package net.minecraft.gametest.framework;

public class GameTestHelper {
}
