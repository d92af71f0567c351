// Stand-in for Minecraft's MobRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity;

public class MobRenderer<T, U, V> {
}
