// Stand-in for Mojang's PrimitiveTopology: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    LINES, TRIANGLES, QUADS
}
