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
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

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

    /** The first-person hands, drawn after the level; lit as the stand-in lights everything (full daylight). */
    private void renderItemInHand(float partialTick) {
        if (minecraft.player == null || !minecraft.options.getCameraType().isFirstPerson()) return;
        itemInHandRenderer.renderHandsWithItems(partialTick, new com.mojang.blaze3d.vertex.PoseStack(), new SubmitNodeCollector(),
                minecraft.player, 0xF000F0);
    }

    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        // advanceGameTime is never read, so the level is drawn whenever one is loaded, where the
        // real renderer draws it only when that flag is set.
        if (minecraft.level != null) {
            minecraft.levelRenderer.renderLevel(mainCamera, deltaTracker);
            renderItemInHand(deltaTracker.getGameTimeDeltaPartialTick(true));
        }
        minecraft.gui.render(deltaTracker, 0, 0);
    }
}
