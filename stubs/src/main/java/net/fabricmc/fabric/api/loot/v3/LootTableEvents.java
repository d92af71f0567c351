// Stand-in for Fabric's LootTableEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.loot.v3;

public class LootTableEvents {
}
