// Stand-in for Minecraft's ModelPart: written from this mod's calls, not the real class.
package net.minecraft.client.model.geom;

public class ModelPart {
}
