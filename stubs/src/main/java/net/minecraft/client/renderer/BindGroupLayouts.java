// Stand-in for Minecraft's BindGroupLayouts: written from this mod's calls, not the real class.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;

public final class BindGroupLayouts {
    public static final BindGroupLayout PROJECTION = new BindGroupLayout("Projection");
    public static final BindGroupLayout DYNAMIC_TRANSFORMS = new BindGroupLayout("DynamicTransforms");
    public static final BindGroupLayout SAMPLER0 = new BindGroupLayout("Sampler0");

    private BindGroupLayouts() {
    }
}
