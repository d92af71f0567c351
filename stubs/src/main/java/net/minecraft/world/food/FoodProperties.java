// Stand-in for Minecraft's FoodProperties: written from this mod's calls, not the real class.
package net.minecraft.world.food;

public class FoodProperties {
}
