// Stand-in for Fabric's ExtendedMenuType: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.menu.v1;

public class ExtendedMenuType {
}
