// Stand-in for Fabric's ItemTooltipCallback: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.item.v1;

public class ItemTooltipCallback {
}
