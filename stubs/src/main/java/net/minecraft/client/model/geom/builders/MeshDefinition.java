// Stand-in for Minecraft's MeshDefinition: written from this mod's calls, not the real class.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
}
