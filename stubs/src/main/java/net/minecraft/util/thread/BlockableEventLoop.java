// Stand-in for Minecraft's BlockableEventLoop: written from this mod's calls, not the real class.
package net.minecraft.util.thread;

public class BlockableEventLoop<T> {
}
