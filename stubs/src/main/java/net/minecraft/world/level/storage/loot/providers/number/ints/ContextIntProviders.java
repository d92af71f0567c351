// Stand-in for Minecraft's ContextIntProviders: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.providers.number.ints;

public class ContextIntProviders {
}
