// Stand-in for Minecraft's EntityRendererProvider: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider<T> {
}
