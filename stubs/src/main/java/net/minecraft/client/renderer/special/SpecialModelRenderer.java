// Stand-in for Minecraft's SpecialModelRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.special;

public interface SpecialModelRenderer<T> {
}
