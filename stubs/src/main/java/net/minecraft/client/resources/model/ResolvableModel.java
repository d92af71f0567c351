// Stand-in for Minecraft's ResolvableModel: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

public interface ResolvableModel {
    void resolveDependencies(Resolver resolver);

    interface Resolver {
        void markDependency(Identifier location);
    }
}
