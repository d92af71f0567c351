// Stand-in for NeoForge's SimpleUnbakedStandaloneModel: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.resources.Identifier;

public class SimpleUnbakedStandaloneModel<T> {
    private final Identifier id;
    private final Bake<T> bake;

    public SimpleUnbakedStandaloneModel(Identifier id, Bake<T> bake) {
        this.id = id;
        this.bake = bake;
    }

    public Identifier id() { return id; }

    public T bake(ResolvedModel model, ModelBaker baker) { return bake.bake(model, baker, id.toString()); }

    @FunctionalInterface
    public interface Bake<T> {
        T bake(ResolvedModel model, ModelBaker baker, String debugName);
    }
}
