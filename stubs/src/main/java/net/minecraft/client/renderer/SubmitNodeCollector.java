// Stand-in for Minecraft's SubmitNodeCollector: written from this mod's calls, not the real class.
package net.minecraft.client.renderer;

public class SubmitNodeCollector {
}
