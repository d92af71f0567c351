// Stand-in for NeoForge's IMenuTypeExtension: written from this mod's calls, not the real class.
package net.neoforged.neoforge.common.extensions;

public class IMenuTypeExtension {
}
