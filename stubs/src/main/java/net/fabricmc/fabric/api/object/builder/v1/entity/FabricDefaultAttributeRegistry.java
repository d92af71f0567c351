// Stand-in for Fabric's FabricDefaultAttributeRegistry: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.object.builder.v1.entity;

public class FabricDefaultAttributeRegistry {
}
