// Stand-in for NeoForge's RenderLevelStageEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.neoforged.bus.api.Event;
import org.joml.Matrix4fc;

public abstract class RenderLevelStageEvent extends Event {
    private final LevelRenderer levelRenderer;
    private final PoseStack poseStack;
    private final Matrix4fc modelViewMatrix;
    private final LevelRenderState levelRenderState;

    protected RenderLevelStageEvent(LevelRenderer levelRenderer, PoseStack poseStack, Matrix4fc modelViewMatrix,
            LevelRenderState levelRenderState) {
        this.levelRenderer = levelRenderer;
        this.poseStack = poseStack;
        this.modelViewMatrix = modelViewMatrix;
        this.levelRenderState = levelRenderState;
    }

    public LevelRenderer getLevelRenderer() { return levelRenderer; }
    public PoseStack getPoseStack() { return poseStack; }
    public Matrix4fc getModelViewMatrix() { return modelViewMatrix; }
    public LevelRenderState getLevelRenderState() { return levelRenderState; }

    public static class AfterSky extends RenderLevelStageEvent {
        public AfterSky(LevelRenderer levelRenderer, PoseStack poseStack, Matrix4fc modelViewMatrix,
                LevelRenderState levelRenderState) {
            super(levelRenderer, poseStack, modelViewMatrix, levelRenderState);
        }
    }
}
