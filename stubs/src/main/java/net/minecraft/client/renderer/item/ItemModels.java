// Stand-in for Minecraft's ItemModels: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.item;

public class ItemModels {
}
