// Stand-in for Minecraft's LootItemCondition: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemCondition {
}
