// Stand-in for NeoForge's PrefixGameTestTemplate: written from this mod's calls, not the real class.
package net.neoforged.neoforge.gametest;

public @interface PrefixGameTestTemplate {
}
