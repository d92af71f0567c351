// Stand-in for Minecraft's RenderShape: written from this mod's calls, not the real class.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
