// Stand-in for Minecraft's Consumable: written from this mod's calls, not the real class.
package net.minecraft.world.item.component;

public class Consumable {
}
