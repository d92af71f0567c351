package com.melrodex.platform.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Standalone block models drawn from code rather than through a block entity or an item.
 *
 * <p>Models are looked up by {@link Key} through the resolver the loader installs with
 * {@link #setResolver}; their quads are put into a {@link VertexConsumer}.
 */
public final class StandaloneModels {
    /** Every face direction plus {@code null} for the unculled quads. */
    private static final Direction[] FACES = {
            Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, null
    };

    /**
     * Null until setResolver runs. Until then, get and render throw NullPointerException.
     */
    private static Function<Key, BlockStateModel> resolver;
    /**
     * A ConcurrentHashMap, so keys can be interned from any thread.
     */
    private static final Map<Identifier, Key> KEYS = new ConcurrentHashMap<>();

    private StandaloneModels() {
    }

    /** The interned key for a standalone model id. */
    public static Key of(Identifier location) {
        // The same id always yields the same Key instance, so data a resolver caches in handle is
        // shared by every lookup.
        return KEYS.computeIfAbsent(location, Key::new);
    }

    /** Installs the function that resolves keys to models. */
    public static void setResolver(Function<Key, BlockStateModel> resolver) {
        // Replacing the resolver leaves handle data already cached on keys in place.
        StandaloneModels.resolver = resolver;
    }

    /** The model for {@code key}; fails if no resolver is installed. */
    public static BlockStateModel get(Key key) {
        return Objects.requireNonNull(resolver, "standalone models are not set up").apply(key);
    }

    /** Every quad of the model, with {@code red/green/blue} applied to its tinted quads. */
    public static void render(PoseStack.Pose pose, VertexConsumer consumer, Key key, float red, float green, float blue, int packedLight, int packedOverlay) {
        renderModel(pose, consumer, get(key), red, green, blue, packedLight, packedOverlay);
    }

    /**
     * The same, from an already-resolved model.
     */
    public static void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockStateModel model, float red, float green, float blue, int packedLight, int packedOverlay) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        // A fixed seed, so a model with random variants picks the same parts on every draw.
        model.collectParts(RandomSource.create(42L), parts);
        QuadInstance tinted = new QuadInstance();
        // Alpha is always full. red, green and blue are float channels in 0 to 1.
        tinted.setColor(ARGB.colorFromFloat(1.0F, red, green, blue));
        tinted.setLightCoords(packedLight);
        tinted.setOverlayCoords(packedOverlay);
        // Differs from tinted only in having no colour set.
        QuadInstance plain = new QuadInstance();
        plain.setLightCoords(packedLight);
        plain.setOverlayCoords(packedOverlay);

        for (BlockStateModelPart part : parts) {
            // The null entry in FACES also draws quads without a cull face. No side is culled
            // here, so every quad is drawn.
            for (Direction side : FACES) {
                for (BakedQuad quad : part.getQuads(side)) {
                    consumer.putBakedQuad(pose, quad, quad.materialInfo().isTinted() ? tinted : plain);
                }
            }
        }
    }

    /**
     * Draws a block state's model into the collector behind {@code buffers}, which must be a
     * {@link SubmitBuffers}.
     */
    public static void renderBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BlockModelRenderState renderState = new BlockModelRenderState();
        var modelResolver = new BlockModelResolver(Minecraft.getInstance().getModelManager());
        modelResolver.update(renderState, state, BlockDisplayContext.create());
        // The cast throws ClassCastException unless buffers is a SubmitBuffers.
        renderState.submit(poseStack, ((SubmitBuffers) buffers).collector(), packedLight, packedOverlay, 0);
    }

    /**
     * A standalone model id, with a {@link #handle} slot the resolver may cache data in.
     */
    public static final class Key {
        private final Identifier id;
        /**
         * Public, mutable and unsynchronised. Its contents are whatever the installed resolver
         * chooses to store.
         */
        public Object handle;

        private Key(Identifier id) {
            this.id = id;
        }

        public Identifier id() {
            return id;
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
