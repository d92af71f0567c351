// Stand-in for Minecraft's LootTable: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
