// Stand-in for Fabric's FabricLoader: written from this mod's calls, not the real class.
package net.fabricmc.loader.api;

public class FabricLoader {
}
