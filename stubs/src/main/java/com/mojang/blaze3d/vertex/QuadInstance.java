// Stand-in for Minecraft's QuadInstance: written from this mod's calls, not the real class.
package com.mojang.blaze3d.vertex;

public class QuadInstance {
}
