// Stand-in for Minecraft's ItemModels: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** The item model types by id, as named by the "type" of an item model definition. */
public final class ItemModels {
    /**
     * Empty at start here; Minecraft registers its built-in model types at bootstrap.
     */
    public static final IdMapper ID_MAPPER = new IdMapper();

    private ItemModels() {
    }

    public static final class IdMapper {
        private final Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> codecs = new HashMap<>();

        public void put(Identifier id, MapCodec<? extends ItemModel.Unbaked> codec) {
            codecs.put(id, codec);
        }

        public @Nullable MapCodec<? extends ItemModel.Unbaked> getValue(Identifier id) {
            return codecs.get(id);
        }
    }
}
