// Stand-in for Minecraft's LootPool: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot;

public class LootPool {
}
