// Stand-in for Mojang's BlendFunction: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction {
    TRANSLUCENT, LIGHTNING
}
