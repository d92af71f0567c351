// Stand-in for Minecraft's ItemModel: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/** Fills an item's render state for one display. */
@FunctionalInterface
public interface ItemModel {
    void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext,
                @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed);

    interface Unbaked extends ResolvableModel {
        MapCodec<? extends Unbaked> type();

        ItemModel bake(BakingContext context, Matrix4fc transformation);
    }

    record BakingContext(ModelBaker blockModelBaker) {
        /** The model for items whose definition is missing: one empty layer. */
        public ItemModel missingItemModel(Matrix4fc transformation) {
            // Here this is one empty layer; Minecraft's missing model draws the missing texture.
            return (output, stack, resolver, displayContext, level, owner, seed) -> {
                output.appendModelIdentityElement(this);
                output.newLayer().setLocalTransform(transformation);
            };
        }
    }
}
