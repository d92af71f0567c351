// Stand-in for Minecraft's PlayerModelType: written from this mod's calls, not the real class.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM, WIDE
}
