// Stand-in for Minecraft's DeltaTracker: written from this mod's calls, not the real class.
package net.minecraft.client;

public class DeltaTracker {
}
