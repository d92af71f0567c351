// Stand-in for Fabric's ModelLayerRegistry: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.rendering.v1;

public class ModelLayerRegistry {
}
