// Stand-in for Minecraft's PoseStack: written from this mod's calls, not the real class.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
