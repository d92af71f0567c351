// Stand-in for Minecraft's GraphicsResourceAllocator: written from this mod's calls, not the real class.
package com.mojang.blaze3d.resource;

/** Hands out frame resources in the real game; the stand-in's level render takes one and uses nothing from it. */
public interface GraphicsResourceAllocator {
}
