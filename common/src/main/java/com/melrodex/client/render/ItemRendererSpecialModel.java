/*
 * Connects a CustomItemRenderer to vanilla's item model pipeline. Unbaked is decoded from a "base"
 * model id and an "item", and bake asks that item's client extensions for its renderer. Each
 * update adds one special-model layer that carries the stack and display context. The Drawer then
 * passes them to renderByItem through a SubmitBuffers wrapper over the node collector. The base
 * model only supplies render properties; the renderer draws all the geometry.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.melrodex.MelroDex;
import com.melrodex.platform.client.CustomItemRenderer;
import com.melrodex.platform.client.IClientItemExtensions;
import com.melrodex.platform.client.SubmitBuffers;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/** Item model that hands drawing to a {@link CustomItemRenderer} through vanilla's special-model pipeline. */
public record ItemRendererSpecialModel(CustomItemRenderer renderer, ModelRenderProperties properties, Matrix4fc transformation) implements ItemModel {
    public static final Identifier TYPE = MelroDex.id("item_renderer");
    /**
     * The corners of the unit cube, used both as the layer's extents and in Drawer.getExtents.
     */
    private static final Vector3fc[] EXTENTS = new Vector3fc[]{new Vector3f(0.0F, 0.0F, 0.0F), new Vector3f(1.0F, 1.0F, 1.0F)};
    private static final Supplier<Vector3fc[]> EXTENTS_SUPPLIER = () -> EXTENTS;

    public void update(ItemStackRenderState output, ItemStack item, ItemModelResolver resolver, ItemDisplayContext displayContext, @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed) {
        output.appendModelIdentityElement(this);
        // Adding the component patch to the identity means two stacks of the same item with
        // different components get different identities.
        output.appendModelIdentityElement(item.getComponentsPatch());
        output.setAnimated();
        ItemStackRenderState.LayerRenderState layer = output.newLayer();
        layer.setExtents(EXTENTS_SUPPLIER);
        layer.setLocalTransform(this.transformation);
        // Stack and context are captured here because extractArgument returns null, so this layer
        // is the only source of an argument for the Drawer.
        layer.setupSpecialModel(new ItemRendererSpecialModel.Drawer(this.renderer), new ItemRendererSpecialModel.Argument(item, displayContext));
        // Applies the render properties baked from the base model, chosen for this display
        // context.
        this.properties.applyToLayer(layer, displayContext);
    }

    private record Argument(ItemStack stack, ItemDisplayContext context) {
    }

    private record Drawer(CustomItemRenderer renderer) implements SpecialModelRenderer<ItemRendererSpecialModel.Argument> {
        @Override
        public void submit(ItemRendererSpecialModel.@Nullable Argument argument, PoseStack poseStack, SubmitNodeCollector nodeCollector, int packedLight, int packedOverlay, boolean hasFoilType, int outlineColor) {
            // Any path that takes its argument from extractArgument gets null and draws nothing.
            if (argument == null) {
                return;
            }

            // A new wrapper is made on every submit, and it is flushed only after renderByItem
            // returns, so everything the renderer writes goes to this collector.
            SubmitBuffers buffers = new SubmitBuffers(nodeCollector);
            this.renderer.renderByItem(argument.stack, argument.context, poseStack, buffers, packedLight, packedOverlay);
            buffers.flush();
        }

        /**
         * Reports the same two corners given to the layer in update.
         */
        public void getExtents(Consumer<Vector3fc> output) {
            for (Vector3fc corner : EXTENTS) {
                output.accept(corner);
            }
        }

        @Override
        public ItemRendererSpecialModel.@Nullable Argument extractArgument(ItemStack stack) {
            return null;
        }
    }

    public record Unbaked(Identifier base, Item item) implements ItemModel.Unbaked {
        /**
         * Reads "base" as a model identifier and "item" as a name in the item registry; an unknown
         * item name fails to decode.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec((instance) ->
                instance.group(Identifier.CODEC.fieldOf("base").forGetter(Unbaked::base),
                        BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(Unbaked::item))
                .apply(instance, Unbaked::new));

        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            // Marking the base model as a dependency has it resolved before bake reads it with
            // baker.getModel.
            resolver.markDependency(this.base);
        }

        public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transformation) {
            CustomItemRenderer renderer = IClientItemExtensions.of(this.item).getCustomRenderer();
            if (renderer == null) {
                // An item whose extensions give no custom renderer is baked as the missing-item
                // model.
                return context.missingItemModel(transformation);
            }

            ModelBaker baker = context.blockModelBaker();
            ResolvedModel model = baker.getModel(this.base);
            // Only the base model's top texture slots and properties are used here; none of its
            // geometry is drawn.
            return new ItemRendererSpecialModel(renderer, ModelRenderProperties.fromResolvedModel(baker, model, model.getTopTextureSlots()), transformation);
        }

        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }
}
