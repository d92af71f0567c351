// Stand-in for NeoForge's ItemAbilities: written from this mod's calls, not the real class.
package net.neoforged.neoforge.common;

public class ItemAbilities {
}
