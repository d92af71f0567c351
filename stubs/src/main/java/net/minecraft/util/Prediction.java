// Stand-in for Minecraft's Prediction: written from this mod's calls, not the real class.
package net.minecraft.util;

public class Prediction {
}
