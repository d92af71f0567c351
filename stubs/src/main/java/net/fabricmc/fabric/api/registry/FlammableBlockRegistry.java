// Stand-in for Fabric's FlammableBlockRegistry: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.registry;

public class FlammableBlockRegistry {
}
