// Stand-in for Minecraft's EntityRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** Copies an entity into a render state each frame and submits it; the base submit draws nothing. */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;
    protected float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.entityRenderDispatcher();
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partialTick;
        state.isInvisible = entity.isInvisible();
        BlockPos pos = BlockPos.containing(entity.getX(), entity.getY(), entity.getZ());
        // Sky light is fixed at 15 here, where the game reads it from the level. With block light
        // 15 this gives 15 << 4 | 15 << 20 = 0xF000F0.
        state.lightCoords = getBlockLightLevel(entity, pos) << 4 | 15 << 20;
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ, float partialTick) {
        // Only the frustum is tested here; the game first checks the entity's render distance and
        // inflates the culling box.
        return frustum == null || frustum.isVisible(getBoundingBoxForCulling(entity, partialTick));
    }

    protected AABB getBoundingBoxForCulling(T entity, float partialTick) {
        return entity.getBoundingBox();
    }

    protected int getBlockLightLevel(T entity, BlockPos pos) {
        // The stand-in has no light engine: everything is lit as in full daylight.
        return 15;
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState camera) {
    }
}
