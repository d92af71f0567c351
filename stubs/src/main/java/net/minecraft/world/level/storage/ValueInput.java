// Stand-in for Minecraft's ValueInput: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage;

public class ValueInput {
}
