// Stand-in for Minecraft's SwingAnimation: written from this mod's calls, not the real class.
package net.minecraft.world.item.component;

/** How an arm swing looks and how many ticks it lasts. */
public record SwingAnimation(int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(6);
}
