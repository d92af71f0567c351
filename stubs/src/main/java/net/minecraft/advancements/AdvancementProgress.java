// Stand-in for Minecraft's AdvancementProgress: written from this mod's calls, not the real class.
package net.minecraft.advancements;

public class AdvancementProgress {
}
