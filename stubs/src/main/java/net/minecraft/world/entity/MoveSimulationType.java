// Stand-in for Minecraft's MoveSimulationType: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

/** Which side runs an entity's movement: only the server, or both sides in step. */
public enum MoveSimulationType {
    SERVER, SERVER_AND_CLIENT
}
