// Stand-in for NeoForge's ModList: written from this mod's calls, not the real class.
package net.neoforged.fml;

public class ModList {
}
