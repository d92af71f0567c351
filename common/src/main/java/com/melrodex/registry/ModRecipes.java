/*
 * Registers a single recipe serializer, koma_decorate, in SERIALIZERS.
 */
package com.melrodex.registry;

import com.melrodex.koma.KomaDecorateRecipe;
import com.melrodex.platform.registry.DeferredHolder;
import com.melrodex.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;

public final class ModRecipes {

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(
            Registries.RECIPE_SERIALIZER, "melrodex");

    /**
     * The supplier returns the existing KomaDecorateRecipe.SERIALIZER rather than building one, so
     * the registry entry and that static field are the same object.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<KomaDecorateRecipe>> KOMA_DECORATE =
            SERIALIZERS.register("koma_decorate", () -> KomaDecorateRecipe.SERIALIZER);

    private ModRecipes() {
    }
}
