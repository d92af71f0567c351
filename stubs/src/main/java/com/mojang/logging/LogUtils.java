// Stand-in for Mojang logging's LogUtils: written from this mod's calls, not the real class.
package com.mojang.logging;

public class LogUtils {
}
