// Stand-in for Minecraft's ResolvableModel: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model;

public class ResolvableModel {
}
