// Stand-in for Fabric's LevelRenderEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.rendering.v1.level;

public class LevelRenderEvents {
}
