// Stand-in for Minecraft's RenderSystem: written from this mod's calls, not the real class.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
