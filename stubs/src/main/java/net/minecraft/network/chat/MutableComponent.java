// Stand-in for Minecraft's MutableComponent: written from this mod's calls, not the real class.
package net.minecraft.network.chat;

public class MutableComponent {
}
