// Stand-in for Minecraft's LootContextParams: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
