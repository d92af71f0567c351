// Stand-in for Minecraft's Prediction: written from this mod's calls, not the real class.
package net.minecraft.util;

/** Whether an action is also predicted on the client; the mod's drops are server-only. */
public enum Prediction {
    SERVER_ONLY
}
