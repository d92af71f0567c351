// Stand-in for Minecraft's PartDefinition: written from this mod's calls, not the real class.
package net.minecraft.client.model.geom.builders;

public class PartDefinition {
}
