// Stand-in for Minecraft's LevelRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Renders the level each frame: every entity in view goes through its renderer (extract, then
 * submit into a fresh collector). Nothing is drawn; the last frame's collector can be read back.
 */
public class LevelRenderer {
    private final Minecraft minecraft;
    private SubmitNodeCollector lastFrame = new SubmitNodeCollector();
    private final LevelRenderState levelRenderState = new LevelRenderState();
    private final FogRenderer fogRenderer = new FogRenderer();
    private float partialTick;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderLevel(Camera camera, DeltaTracker deltaTracker) {
        partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        CameraRenderState state = levelRenderState.cameraRenderState;
        state.pos = camera.position();
        state.viewRotationMatrix.rotation(camera.rotation().conjugate(new org.joml.Quaternionf()));
        float aspect = (float) minecraft.getWindow().getWidth() / minecraft.getWindow().getHeight();
        // The far plane is fixed at 512 blocks, where the real renderer derives it from the render
        // distance.
        state.projectionMatrix.setPerspective((float) Math.toRadians(camera.getFov()), aspect, 0.05F, 512.0F);
        Vector4f fog = minecraft.level == null ? new Vector4f()
                : fogRenderer.fogColor(camera, partialTick, minecraft.level, 12, 0.0F);
        render(null, true, state, null, fog, true, false);
    }

    /**
     * allocator, terrainFog, fogColor and consistentDepthRequired are never read here.
     */
    public void render(GraphicsResourceAllocator allocator, boolean renderBlockOutline, CameraRenderState camera,
                       GpuBufferSlice terrainFog, Vector4f fogColor, boolean shouldRenderSky, boolean consistentDepthRequired) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        if (minecraft.level != null) {
            if (shouldRenderSky) standin.Hooks.afterSky(this, new PoseStack(), camera.viewRotationMatrix, levelRenderState);
            Vec3 cam = camera.pos;
            Frustum frustum = new Frustum(new Matrix4f(camera.projectionMatrix).mul(camera.viewRotationMatrix), cam.x, cam.y, cam.z);
            // Only entities are submitted: no terrain, block entities, particles or sky, all of
            // which the real renderer also draws.
            for (Entity entity : minecraft.level.entitiesForRendering()) {
                submitEntity(entity, frustum, camera, collector);
            }
            standin.Hooks.submitCustomGeometry(this, collector, new PoseStack(), levelRenderState);
            // The outline of the block looked at (drawn as nothing, unless a listener takes it over).
            if (renderBlockOutline && minecraft.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                standin.Hooks.blockOutline(this, minecraft.gameRenderer.mainCamera(), hit, new PoseStack(), collector);
            }
        }
        lastFrame = collector;
    }

    @SuppressWarnings("unchecked")
    private <E extends Entity, S extends EntityRenderState> void submitEntity(Entity entity, Frustum frustum,
                                                                              CameraRenderState camera, SubmitNodeCollector collector) {
        EntityRenderer<E, S> renderer = (EntityRenderer<E, S>) minecraft.getEntityRenderDispatcher().getRenderer(entity);
        if (renderer == null) return;
        E e = (E) entity;
        Vec3 cam = camera.pos;
        if (!renderer.shouldRender(e, frustum, cam.x, cam.y, cam.z, partialTick)) return;
        S state = renderer.createRenderState(e, partialTick);
        PoseStack poseStack = new PoseStack();
        poseStack.translate(state.x - cam.x, state.y - cam.y, state.z - cam.z);
        renderer.submit(state, poseStack, collector, camera);
    }

    public SubmitNodeCollector lastFrame() {
        return lastFrame;
    }
}
