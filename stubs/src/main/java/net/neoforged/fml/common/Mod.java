// Stand-in for NeoForge's Mod: written from this mod's calls, not the real class.
package net.neoforged.fml.common;

public @interface Mod {
}
