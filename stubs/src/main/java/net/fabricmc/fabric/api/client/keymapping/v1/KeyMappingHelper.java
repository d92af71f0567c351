// Stand-in for Fabric's KeyMappingHelper: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.keymapping.v1;

public class KeyMappingHelper {
}
