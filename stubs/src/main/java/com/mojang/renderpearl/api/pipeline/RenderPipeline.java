// Stand-in for Mojang's RenderPipeline: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

/** The description of a GPU pipeline; the stand-in keeps it and never compiles it. */
public record RenderPipeline(Identifier location, List<Snippet> snippets, List<BindGroupLayout> bindGroupLayouts,
                             String vertexShader, String fragmentShader, ColorTargetState colorTargetState,
                             boolean cull, Map<Integer, VertexFormat> vertexBindings, PrimitiveTopology topology) {

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        builder.snippets.addAll(List.of(snippets));
        return builder;
    }

    public record Snippet(String name) {
    }

    public static final class Builder {
        private final List<Snippet> snippets = new ArrayList<>();
        private final List<BindGroupLayout> layouts = new ArrayList<>();
        private final Map<Integer, VertexFormat> bindings = new TreeMap<>();
        private Identifier location;
        private String vertexShader, fragmentShader;
        private ColorTargetState colorTarget = new ColorTargetState(BlendFunction.TRANSLUCENT);
        private boolean cull = true;
        private PrimitiveTopology topology = PrimitiveTopology.TRIANGLES;

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            layouts.add(layout);
            return this;
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(String shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(String shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTarget = state;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withVertexBinding(int slot, VertexFormat format) {
            bindings.put(slot, format);
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.topology = topology;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, List.copyOf(snippets), List.copyOf(layouts), vertexShader,
                    fragmentShader, colorTarget, cull, Map.copyOf(bindings), topology);
        }
    }
}
