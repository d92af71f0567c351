// Stand-in for Minecraft's GameEvent: written from this mod's calls, not the real class.
package net.minecraft.world.level.gameevent;

public class GameEvent {
}
