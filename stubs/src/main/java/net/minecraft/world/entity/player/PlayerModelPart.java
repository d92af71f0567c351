// Stand-in for Minecraft's PlayerModelPart: written from this mod's calls, not the real class.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    /**
     * These are bare constants; Minecraft's parts also carry a bit mask and a name.
     */
    CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT
}
