// Stand-in for Fabric's FabricCreativeModeTab: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricCreativeModeTab {
    private FabricCreativeModeTab() {}

    public static CreativeModeTab.Builder builder() { return CreativeModeTab.builder(); }
}
