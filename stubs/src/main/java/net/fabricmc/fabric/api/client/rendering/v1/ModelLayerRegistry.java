// Stand-in for Fabric's ModelLayerRegistry: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class ModelLayerRegistry {
    public static final Map<ModelLayerLocation, TexturedLayerDefinitionProvider> REGISTERED = new LinkedHashMap<>();

    private ModelLayerRegistry() {}

    /**
     * This only stores the provider; unlike Fabric, nothing passes it into the game's layer
     * definitions.
     */
    public static void registerModelLayer(ModelLayerLocation layer, TexturedLayerDefinitionProvider provider) { REGISTERED.put(layer, provider); }

    @FunctionalInterface
    public interface TexturedLayerDefinitionProvider {
        LayerDefinition createModelData();
    }
}
