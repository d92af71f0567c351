// Stand-in for Mojang's ColorTargetState: written from this mod's calls, not the real class.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blend) {
}
