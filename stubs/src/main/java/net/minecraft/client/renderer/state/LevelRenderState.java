// Stand-in for Minecraft's LevelRenderState: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.CameraRenderState;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
