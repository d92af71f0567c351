// Stand-in for Minecraft's PartPose: written from this mod's calls, not the real class.
package net.minecraft.client.model.geom;

public class PartPose {
}
