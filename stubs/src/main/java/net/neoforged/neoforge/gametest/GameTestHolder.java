// Stand-in for NeoForge's GameTestHolder: written from this mod's calls, not the real class.
package net.neoforged.neoforge.gametest;

public @interface GameTestHolder {
}
