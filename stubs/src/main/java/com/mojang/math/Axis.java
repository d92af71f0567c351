// Stand-in for Minecraft's Axis: written from this mod's calls, not the real class.
package com.mojang.math;

public class Axis {
}
