// Stand-in for Minecraft's ModelManager: written from this mod's calls, not the real class.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.model.loading.v1.ExtraModelKey;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.SingleVariant;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/**
 * The baked models: extra (standalone) models by their loader key, and block state models. A
 * block state with no model gets an empty one.
 */
public class ModelManager {
    private final Map<Object, Object> extraModels = new HashMap<>();
    private final Map<BlockState, BlockStateModel> blockStateModels = new HashMap<>();

    public void putModel(Object key, Object model) {
        extraModels.put(key, model);
    }

    public void putBlockStateModel(BlockState state, BlockStateModel model) {
        blockStateModels.put(state, model);
    }

    @SuppressWarnings("unchecked")
    public <T> T getModel(ExtraModelKey<T> key) {
        return (T) extraModels.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) extraModels.get(key);
    }

    public BlockStateModel getBlockStateModel(BlockState state) {
        // An unknown state gets an empty model here; Minecraft falls back to its missing model.
        return blockStateModels.getOrDefault(state, SingleVariant.EMPTY);
    }
}
