// Stand-in for Minecraft's SubmitNodeCollector: written from this mod's calls, not the real class.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Collects what a frame submits. Nothing is drawn: custom geometry is run against a consumer that
 * counts its vertices per render type, and every submit is listed by kind.
 */
public class SubmitNodeCollector {
    private final List<String> submits = new ArrayList<>();
    private final Map<RenderType, Integer> vertices = new LinkedHashMap<>();

    /** Runs the renderer once with the current pose and a consumer for that render type. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        submits.add("geometry " + renderType);
        // The renderer is called at once, inside this submit, and only vertex counts are kept; the
        // game queues custom geometry and draws it later in the frame.
        renderer.render(poseStack.last(), new Counter(renderType));
    }

    public void submitModel(Model<?> model, Identifier texture) {
        submits.add("model " + model.getClass().getSimpleName() + " " + texture);
    }

    public void submitModelPart(ModelPart part, PoseStack poseStack, Identifier texture, int light, int overlay) {
        submits.add("model part " + texture);
    }

    public void submitBlockModel(PoseStack poseStack, BlockState state, BlockStateModel model, int light, int overlay) {
        submits.add("block " + state);
    }

    public void submitItemLayer(PoseStack poseStack, ItemStackRenderState item, ItemStackRenderState.LayerRenderState layer,
                                int light, int overlay) {
        submits.add("item layer " + item.modelIdentity());
    }

    public List<String> submits() {
        return submits;
    }

    public int vertexCount(RenderType renderType) {
        return vertices.getOrDefault(renderType, 0);
    }

    public Map<RenderType, Integer> vertices() {
        return vertices;
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    private final class Counter implements VertexConsumer {
        private final RenderType type;

        Counter(RenderType type) {
            this.type = type;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Only addVertex is counted; colour, UV, overlay, light, normal and line width are
            // dropped, where a real buffer records them.
            vertices.merge(type, 1, Integer::sum);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }
}
