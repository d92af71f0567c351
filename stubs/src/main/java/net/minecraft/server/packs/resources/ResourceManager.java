// Stand-in for Minecraft's ResourceManager: written from this mod's calls, not the real class.
package net.minecraft.server.packs.resources;

/**
 * Empty class here, while Minecraft's ResourceManager is an interface for looking up resources.
 */
public class ResourceManager {
}
