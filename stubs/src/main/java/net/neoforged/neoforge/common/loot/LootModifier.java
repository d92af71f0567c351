// Stand-in for NeoForge's LootModifier: written from this mod's calls, not the real class.
package net.neoforged.neoforge.common.loot;

public class LootModifier {
}
