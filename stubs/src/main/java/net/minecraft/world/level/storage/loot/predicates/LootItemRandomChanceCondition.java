// Stand-in for Minecraft's LootItemRandomChanceCondition: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemRandomChanceCondition {
}
