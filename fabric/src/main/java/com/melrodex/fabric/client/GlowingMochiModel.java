/*
 * Wraps a baked block model and overrides the lightmap of each quad whose UV centre falls inside
 * the mochi sprite, so that part glows. Other quads pass through unchanged. The transform is
 * pushed before the wrapped model emits and popped right after, so it touches only this model's
 * quads.
 */
package com.melrodex.fabric.client;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.model.ForwardingBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_765;

/**
 * Forces high lightmap values on the quads that sample the mochi texture, via a small RenderContext
 * transform.
 */
public final class GlowingMochiModel extends ForwardingBakedModel {
    /**
     * Computed once and written to all four vertices of each matching quad.
     */
    private static final int LIGHT = class_765.method_23687(12, 12);

    private final class_1058 mochi;

    public GlowingMochiModel(class_1087 model, class_1058 mochi) {
        this.wrapped = model;
        this.mochi = mochi;
    }

    @Override
    public boolean isVanillaAdapter() {
        // False makes the renderer call emitBlockQuads, so the transform runs, rather than taking
        // the plain vanilla quad path.
        return false;
    }

    @Override
    public void emitBlockQuads(class_1920 level, class_2680 state, class_2338 pos, Supplier<class_5819> random, RenderContext context) {
        context.pushTransform(quad -> {
            // Corners 0 and 2 are opposite corners, so their average is the quad's centre. For
            // example, u values of 0.25 and 0.75 give 0.5.
            float u = (quad.u(0) + quad.u(2)) / 2.0F;
            float v = (quad.v(0) + quad.v(2)) / 2.0F;
            if (u >= mochi.method_4594() && u <= mochi.method_4577() && v >= mochi.method_4593() && v <= mochi.method_4575()) {
                for (int i = 0; i < 4; i++) {
                    quad.lightmap(i, LIGHT);
                }
            }
            // True keeps every quad, whether or not it was relit.
            return true;
        });
        super.emitBlockQuads(level, state, pos, random, context);
        context.popTransform();
    }
}
