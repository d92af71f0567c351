// Stand-in for Fabric's RenderContext: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.renderer.v1.render;

public class RenderContext {
}
