// Stand-in for Fabric's SimpleUnbakedExtraModel: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.resources.Identifier;

public class SimpleUnbakedExtraModel<T> {
    private final Identifier id;
    private final Bake<T> bake;

    public SimpleUnbakedExtraModel(Identifier id, Bake<T> bake) {
        this.id = id;
        this.bake = bake;
    }

    public Identifier id() { return id; }

    public T bake(ResolvedModel model, ModelBaker baker) { return bake.bake(model, baker); }

    @FunctionalInterface
    public interface Bake<T> {
        T bake(ResolvedModel model, ModelBaker baker);
    }
}
