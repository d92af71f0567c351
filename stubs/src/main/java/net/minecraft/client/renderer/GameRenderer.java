// Stand-in for Minecraft's GameRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

/** Sets up the camera each frame (extract), then renders the level and the GUI (render). */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final RenderTarget mainRenderTarget = new RenderTarget("Main");

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public void extract(DeltaTracker deltaTracker, boolean advanceGameTime) {
        if (minecraft.level != null && minecraft.getCameraEntity() != null) {
            mainCamera.setup(minecraft.level, minecraft.getCameraEntity(),
                    !minecraft.options.getCameraType().isFirstPerson(), minecraft.options.getCameraType().isMirrored(),
                    deltaTracker.getGameTimeDeltaPartialTick(true));
        }
    }

    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        if (minecraft.level != null) {
            minecraft.levelRenderer.renderLevel(mainCamera, deltaTracker);
        }
        minecraft.gui.render(deltaTracker, 0, 0);
    }
}
