// Stand-in for Minecraft's ScheduledTickAccess: written from this mod's calls, not the real class.
package net.minecraft.world.level;

public class ScheduledTickAccess {
}
