// Stand-in for Minecraft's LivingEntityRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity;

public class LivingEntityRenderer<T, U, V> {
}
