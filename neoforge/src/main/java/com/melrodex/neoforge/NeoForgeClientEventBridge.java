/*
 * Relays NeoForge client events onto the platform's own game event bus, so shared code can
 * subscribe without knowing the loader. Each static handler builds the matching platform event
 * from the NeoForge event's data and posts it. Where the platform event carries results, they are
 * copied back afterwards: cancellation, the swing-hand choice, camera angles, fog colour and field
 * of view. Level-stage events share one tick counter kept here. Render handlers wrap the NeoForge
 * submit collector in a SubmitBuffers, which is flushed only after the post returns.
 */
package com.melrodex.neoforge;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.RenderStateEntity;
import com.melrodex.platform.client.SubmitBuffers;
import com.melrodex.platform.client.event.RenderHighlightEvent;
import com.melrodex.platform.client.event.RenderLevelStageEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.joml.Matrix4f;

public final class NeoForgeClientEventBridge {
    private static final EventBus BUS = EventBus.GAME;
    /**
     * Counts completed client ticks and is passed to every level-stage event. Only the post-tick
     * handler increments it, and as a plain int it wraps to negative after 2^31 increments.
     */
    private static int ticks;

    private NeoForgeClientEventBridge() {}

    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre e) {
        BUS.post(new com.melrodex.platform.client.event.ClientTickEvent.Pre());
    }

    @SubscribeEvent
    public static void onClientTickPost(ClientTickEvent.Post e) {
        // The count goes up before posting, so Post handlers already see the new value.
        ticks++;
        BUS.post(new com.melrodex.platform.client.event.ClientTickEvent.Post());
    }

    @SubscribeEvent
    public static void onFramePre(RenderFrameEvent.Pre e) {
        BUS.post(new com.melrodex.platform.client.event.RenderFrameEvent.Pre(e.getPartialTick()));
    }

    @SubscribeEvent
    public static void onFramePost(RenderFrameEvent.Post e) {
        BUS.post(new com.melrodex.platform.client.event.RenderFrameEvent.Post(e.getPartialTick()));
    }

    /**
     * Shared builder for every level-stage event. It takes the tick count, delta tracker and main
     * camera from here and the Minecraft singleton, so callers pass only the stage-specific parts.
     * The argument after the camera is always null.
     */
    private static void postStage(RenderLevelStageEvent.Stage stage, LevelRenderer levelRenderer,
            PoseStack pose, Matrix4f modelView, Matrix4f projection, SubmitBuffers buffers) {
        Minecraft mc = Minecraft.getInstance();
        BUS.post(new RenderLevelStageEvent(stage, levelRenderer, pose, modelView, projection, ticks,
                mc.getDeltaTracker(), mc.gameRenderer.mainCamera(), null, buffers));
    }

    @SubscribeEvent
    public static void onAfterSky(net.neoforged.neoforge.client.event.RenderLevelStageEvent.AfterSky e) {
        // When NeoForge supplies no pose stack, an empty one is created. The model-view matrix is
        // copied, so handlers that change it leave NeoForge's matrix untouched, while the
        // projection is passed by reference. The sky stage gets no buffers.
        postStage(RenderLevelStageEvent.Stage.AFTER_SKY, e.getLevelRenderer(),
                e.getPoseStack() != null ? e.getPoseStack() : new PoseStack(),
                new Matrix4f(e.getModelViewMatrix()),
                e.getLevelRenderState().cameraRenderState.projectionMatrix, null);
    }

    @SubscribeEvent
    public static void onSubmitCustomGeometry(SubmitCustomGeometryEvent e) {
        Minecraft mc = Minecraft.getInstance();
        SubmitBuffers buffers = new SubmitBuffers(e.getSubmitNodeCollector());
        Matrix4f projection = e.getLevelRenderState().cameraRenderState.projectionMatrix;
        // One custom-geometry submission drives two platform stages, entities first and then
        // particles. Both get an identity model-view matrix and the same buffers wrapper.
        postStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, mc.levelRenderer, e.getPoseStack(),
                new Matrix4f(), projection, buffers);
        postStage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, mc.levelRenderer, e.getPoseStack(),
                new Matrix4f(), projection, buffers);
        // A single flush after both stages covers whatever the handlers of either stage queued.
        buffers.flush();
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre e) {
        // Cancelling the platform event also cancels the NeoForge event, so a handler can swallow
        // the click.
        if (BUS.post(new com.melrodex.platform.client.event.InputEvent.MouseButton.Pre(e.getButton(),
                e.getAction(), e.getModifiers())).isCanceled()) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key e) {
        BUS.post(new com.melrodex.platform.client.event.InputEvent.Key(e.getKey(), e.getKeycode(),
                e.getAction(), e.getModifiers()));
    }

    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent e) {
        if (BUS.post(new com.melrodex.platform.client.event.InputEvent.MouseScrollingEvent(
                e.getScrollDeltaX(), e.getScrollDeltaY(),
                e.isLeftDown(), e.isMiddleDown(), e.isRightDown(), e.getMouseX(), e.getMouseY()))
                .isCanceled()) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered e) {
        // Attack maps to 0 and use-item to 1; any trigger that is neither becomes 2.
        int button = e.isAttack() ? 0 : e.isUseItem() ? 1 : 2;
        com.melrodex.platform.client.event.InputEvent.InteractionKeyMappingTriggered event =
                BUS.post(new com.melrodex.platform.client.event.InputEvent.InteractionKeyMappingTriggered(
                        button, e.getKeyMapping(), e.getHand()));
        // The swing choice is copied back even when the event is cancelled, so a handler can stop
        // the action and still decide whether the hand swings.
        e.setSwingHand(event.shouldSwingHand());
        if (event.isCanceled()) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles e) {
        com.melrodex.platform.client.event.ViewportEvent.ComputeCameraAngles event = BUS.post(
                new com.melrodex.platform.client.event.ViewportEvent.ComputeCameraAngles(e.getRenderer(),
                        e.getCamera(), e.getPartialTick(), e.getYaw(), e.getPitch(), e.getRoll()));
        // All three angles are written back every time. When no handler changed them, the original
        // yaw, pitch and roll are simply restored.
        e.setYaw(event.getYaw());
        e.setPitch(event.getPitch());
        e.setRoll(event.getRoll());
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor e) {
        com.melrodex.platform.client.event.ViewportEvent.ComputeFogColor event = BUS.post(
                new com.melrodex.platform.client.event.ViewportEvent.ComputeFogColor(e.getCamera(),
                        e.getPartialTick(), e.getRenderer(), e.getRed(), e.getGreen(), e.getBlue()));
        e.setRed(event.getRed());
        e.setGreen(event.getGreen());
        e.setBlue(event.getBlue());
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov e) {
        com.melrodex.platform.client.event.ViewportEvent.ComputeFov event = BUS.post(
                new com.melrodex.platform.client.event.ViewportEvent.ComputeFov(e.getRenderer(),
                        e.getCamera(), e.getPartialTick(), e.getFOV(), true));
        // The platform value is narrowed to float for NeoForge.
        e.setFOV((float) event.getFOV());
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent e) {
        SubmitBuffers buffers = new SubmitBuffers(e.getSubmitNodeCollector());
        com.melrodex.platform.client.event.RenderHandEvent event = BUS.post(
                new com.melrodex.platform.client.event.RenderHandEvent(e.getHand(), e.getPoseStack(),
                        buffers, e.getPackedLight(), e.getPartialTick(), e.getInterpolatedPitch(),
                        e.getSwingProgress(), e.getEquipProgress(), e.getItemStack()));
        // The flush runs before the cancellation check, so anything a handler submitted is still
        // flushed when it also cancels hand rendering.
        buffers.flush();
        if (event.isCanceled()) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent e) {
        SubmitBuffers buffers = new SubmitBuffers(e.getSubmitNodeCollector());
        // The arm event gets the local player from the Minecraft singleton, not from the NeoForge
        // event.
        AbstractClientPlayer player = Minecraft.getInstance().player;
        boolean canceled = BUS.post(
                new com.melrodex.platform.client.event.RenderArmEvent(e.getPoseStack(), buffers,
                        e.getLightCoords(), player, e.getArm()))
                .isCanceled();
        buffers.flush();
        if (canceled) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void onRenderLivingPre(RenderLivingEvent.Pre e) {
        // The render state is mapped back to its entity. When that yields no LivingEntity, nothing
        // is posted and the NeoForge event goes on uncancelled.
        if (!(RenderStateEntity.entity(e.getRenderState()) instanceof LivingEntity entity)) {
            return;
        }
        // Light comes from the render state, and the buffers argument is null, so handlers of this
        // event receive no buffers.
        if (BUS.post(new com.melrodex.platform.client.event.RenderLivingEvent.Pre<>(entity,
                e.getRenderer(), e.getRenderState(), e.getPartialTick(), e.getPoseStack(), null,
                e.getRenderState().lightCoords)).isCanceled()) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void onRenderLivingPost(RenderLivingEvent.Post e) {
        // This uses the same entity filter as the Pre handler. The result of the post is not read.
        if (!(RenderStateEntity.entity(e.getRenderState()) instanceof LivingEntity entity)) {
            return;
        }
        BUS.post(new com.melrodex.platform.client.event.RenderLivingEvent.Post<>(entity,
                e.getRenderer(), e.getRenderState(), e.getPartialTick(), e.getPoseStack(), null,
                e.getRenderState().lightCoords));
    }

    @SubscribeEvent
    public static void onHighlight(ExtractBlockOutlineRenderStateEvent e) {
        Minecraft mc = Minecraft.getInstance();
        // Block outline extraction is exposed as a highlight event, and cancelling it cancels the
        // NeoForge extraction. The last two arguments are null.
        if (BUS.post(new RenderHighlightEvent.Block(mc.levelRenderer, e.getCamera(), e.getHitResult(),
                mc.getDeltaTracker(), null, null)).isCanceled()) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent e) {
        // Tooltip and player-network events are forwarded without reading anything back.
        BUS.post(new com.melrodex.platform.event.ItemTooltipEvent(e.getItemStack(),
                e.getEntity(), e.getToolTip(), e.getFlags(), e.getContext()));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut e) {
        BUS.post(new com.melrodex.platform.client.event.ClientPlayerNetworkEvent.LoggingOut(
                e.getPlayer()));
    }

    @SubscribeEvent
    public static void onClone(ClientPlayerNetworkEvent.Clone e) {
        BUS.post(new com.melrodex.platform.client.event.ClientPlayerNetworkEvent.Clone(
                e.getOldPlayer(), e.getNewPlayer()));
    }
}
