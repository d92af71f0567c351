// Stand-in for NeoForge's ModContainer: written from this mod's calls, not the real class.
package net.neoforged.fml;

public class ModContainer {
}
