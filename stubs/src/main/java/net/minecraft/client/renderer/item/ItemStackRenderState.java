// Stand-in for Minecraft's ItemStackRenderState: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/** An item as its model laid it out for one display: layers, each maybe drawn by a special renderer. */
public class ItemStackRenderState {
    ItemDisplayContext displayContext;
    boolean leftHand;
    private final List<LayerRenderState> layers = new ArrayList<>();
    private final List<Object> modelIdentity = new ArrayList<>();
    private boolean animated;

    public void clear() {
        layers.clear();
        modelIdentity.clear();
        animated = false;
        displayContext = null;
        leftHand = false;
    }

    public void appendModelIdentityElement(Object element) {
        modelIdentity.add(element);
    }

    public List<Object> modelIdentity() {
        return modelIdentity;
    }

    public void setAnimated() {
        animated = true;
    }

    public boolean isAnimated() {
        return animated;
    }

    public LayerRenderState newLayer() {
        LayerRenderState layer = new LayerRenderState();
        layers.add(layer);
        return layer;
    }

    public LayerRenderState firstLayer() {
        return layers.get(0);
    }

    public boolean isEmpty() {
        return layers.isEmpty();
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        for (LayerRenderState layer : layers) {
            layer.submit(poseStack, collector, light, overlay, outlineColor);
        }
    }

    public final class LayerRenderState {
        public ItemTransform itemTransform = ItemTransform.NO_TRANSFORM;
        public @Nullable TextureAtlasSprite particleIcon;
        private final Matrix4f localTransform = new Matrix4f();
        private Supplier<Vector3fc[]> extents = () -> new Vector3fc[0];
        private @Nullable SpecialModelRenderer<Object> specialRenderer;
        private @Nullable Object argument;

        public void setExtents(Supplier<Vector3fc[]> extents) {
            this.extents = extents;
        }

        public Vector3fc[] extents() {
            return extents.get();
        }

        public void setLocalTransform(Matrix4fc transform) {
            localTransform.set(transform);
        }

        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, @Nullable T argument) {
            this.specialRenderer = (SpecialModelRenderer<Object>) renderer;
            this.argument = argument;
        }

        void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
            poseStack.pushPose();
            itemTransform.apply(leftHand, poseStack.last());
            poseStack.last().pose().mul(localTransform);
            if (specialRenderer != null) {
                // Foil is always passed as false here; Minecraft passes whether the layer has a
                // glint.
                specialRenderer.submit(argument, poseStack, collector, light, overlay, false, outlineColor);
            } else {
                collector.submitItemLayer(poseStack, ItemStackRenderState.this, this, light, overlay);
            }
            poseStack.popPose();
        }
    }
}
