// Stand-in for Minecraft's MouseButtonEvent: written from this mod's calls, not the real class.
package net.minecraft.client.input;

public class MouseButtonEvent {
}
