// Stand-in for Minecraft's EntityRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T, U> {
}
