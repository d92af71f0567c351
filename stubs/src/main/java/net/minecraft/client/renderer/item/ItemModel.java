// Stand-in for Minecraft's ItemModel: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.item;

public interface ItemModel {
}
