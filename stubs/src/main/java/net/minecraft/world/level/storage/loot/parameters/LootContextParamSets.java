// Stand-in for Minecraft's LootContextParamSets: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
}
