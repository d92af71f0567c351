// Stand-in for Minecraft's DyeItem: written from this mod's calls, not the real class.
package net.minecraft.world.item;

/** A dye; its colour is the DYE component its properties carry. */
public class DyeItem extends Item {
    /**
     * Dyes no sheep or signs, unlike Minecraft.
     */
    public DyeItem(Properties properties) {
        super(properties);
    }
}
