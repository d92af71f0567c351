// Stand-in for Mojang's BindGroupLayout: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.pipeline;

public record BindGroupLayout(String name) {
}
