// Stand-in for Minecraft's Equippable: written from this mod's calls, not the real class.
package net.minecraft.world.item.equipment;

public class Equippable {
}
