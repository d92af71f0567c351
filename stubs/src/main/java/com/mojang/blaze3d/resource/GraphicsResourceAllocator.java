// Stand-in for Minecraft's GraphicsResourceAllocator: written from this mod's calls, not the real class.
package com.mojang.blaze3d.resource;

public class GraphicsResourceAllocator {
}
