// Stand-in for Minecraft's LootItem: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.entries;

public class LootItem {
}
