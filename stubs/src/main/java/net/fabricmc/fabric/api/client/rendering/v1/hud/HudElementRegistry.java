// Stand-in for Fabric's HudElementRegistry: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

public class HudElementRegistry {
}
