// Stand-in for Fabric's FabricCreativeModeTab: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.creativetab.v1;

public class FabricCreativeModeTab {
}
