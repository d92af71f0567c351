// Stand-in for Minecraft's AdvancementHolder: written from this mod's calls, not the real class.
package net.minecraft.advancements;

public class AdvancementHolder {
}
