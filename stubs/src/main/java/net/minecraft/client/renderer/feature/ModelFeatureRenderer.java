// Stand-in for Minecraft's ModelFeatureRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
}
