// Stand-in for Minecraft's GameTest: written from this mod's calls, not the real class.
package net.minecraft.gametest.framework;

public @interface GameTest {
}
