// Stand-in for Minecraft's PlayerRenderState: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.state.level;

public class PlayerRenderState {
}
