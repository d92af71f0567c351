// Stand-in for Minecraft's CriteriaTriggers: written from this mod's calls, not the real class.
package net.minecraft.advancements.triggers;

public class CriteriaTriggers {
}
