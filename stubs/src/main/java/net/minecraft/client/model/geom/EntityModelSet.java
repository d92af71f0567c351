// Stand-in for Minecraft's EntityModelSet: written from this mod's calls, not the real class.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
