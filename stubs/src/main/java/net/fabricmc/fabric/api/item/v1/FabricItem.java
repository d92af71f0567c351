// Stand-in for Fabric's FabricItem: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.item.v1;

public interface FabricItem {
}
