// Stand-in for Minecraft's NativeImage: written from this mod's calls, not the real class.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
