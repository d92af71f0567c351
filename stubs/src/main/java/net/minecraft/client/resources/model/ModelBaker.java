// Stand-in for Minecraft's ModelBaker: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

public interface ModelBaker {
    ResolvedModel getModel(Identifier location);
}
