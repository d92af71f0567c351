/*
 * Registers Fabric client callbacks that turn tick, block entity load, entity unload, disconnect,
 * tooltip and block-outline hooks into platform events on the game bus or into calls on platform
 * extension interfaces. Each registration adds a listener, so calling init more than once would
 * forward every hook more than once.
 */
package com.melrodex.fabric.client;

import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.SubmitBuffers;
import com.melrodex.platform.client.event.ClientPlayerNetworkEvent;
import com.melrodex.platform.client.event.ClientTickEvent;
import com.melrodex.platform.client.event.RenderHighlightEvent;
import com.melrodex.platform.event.ItemTooltipEvent;
import com.melrodex.platform.extensions.ILevelLeaveAware;
import com.melrodex.platform.extensions.ILoadAwareBlockEntity;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Bridges client-side Fabric lifecycle events to the platform {@link EventBus}.
 */
public final class FabricClientEventBridge {

    /**
     * Every event posted by this class goes through this one shared bus.
     */
    private static final EventBus BUS = EventBus.GAME;

    private FabricClientEventBridge() {
    }

    public static void init() {
        // Pre is posted at the start of each client tick and Post at the end, so a listener sees
        // one Pre/Post pair per tick.
        ClientTickEvents.START_CLIENT_TICK.register(client -> BUS.post(new ClientTickEvent.Pre()));

        // Forward block entity load and entity unload callbacks to the platform extension interfaces.
        ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, level) -> {
            // Only block entities that implement the platform interface get the call; all others
            // are ignored.
            if (blockEntity instanceof ILoadAwareBlockEntity loadAware) {
                loadAware.onLoad();
            }
        });
        ClientEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof ILevelLeaveAware leaveAware) {
                leaveAware.onLeftLevel();
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> BUS.post(new ClientTickEvent.Post()));

        ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, client) -> {
                    // The player is read now, inside the disconnect callback, so the event carries
                    // that player even though the post itself is deferred to the client thread
                    // through execute.
                    LocalPlayer player = client.player;
                    client.execute(() -> BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player)));
                });

        // The lines list Fabric supplies is passed straight into the event, so changes listeners
        // make to it show in the tooltip; the player is null when no local player exists.
        ItemTooltipCallback.EVENT.register(
                (stack, context, type, lines) -> BUS.post(new ItemTooltipEvent(
                        stack, Minecraft.getInstance().player, lines, type, context)));

        // A cancelled RenderHighlightEvent.Block vetoes the vanilla outline render.
        LevelRenderEvents.BEFORE_BLOCK_OUTLINE.register((context, outline) -> {
            HitResult hitResult = Minecraft.getInstance().hitResult;
            // A null, miss or entity hit fails this check, so the vanilla outline is kept and no
            // event is posted.
            if (!(hitResult instanceof BlockHitResult blockHit)) {
                return true;
            }
            SubmitBuffers buffers = new SubmitBuffers(context.submitNodeCollector());
            RenderHighlightEvent.Block event = BUS.post(new RenderHighlightEvent.Block(
                    context.levelRenderer(),
                    Minecraft.getInstance().gameRenderer.mainCamera(),
                    blockHit,
                    Minecraft.getInstance().getDeltaTracker(),
                    context.poseStack(),
                    buffers));
            // The flush comes after the post and before the cancel check, so anything listeners
            // queued is flushed even when they also cancel the outline.
            buffers.flush();
            return !event.isCanceled();
        });
    }
}
