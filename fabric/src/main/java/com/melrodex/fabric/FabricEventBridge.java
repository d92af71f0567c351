/*
 * Subscribes to Fabric API callbacks once from init and posts each one as a platform-neutral event
 * on EventBus.GAME. For the three interaction callbacks, the posted event's cancellation state is
 * turned back into the InteractionResult that Fabric expects. Block entity load, entity unload and
 * the three sleep callbacks skip the bus and call the mod's extension interfaces directly on the
 * objects involved.
 */
package com.melrodex.fabric;

import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.event.EntityJoinLevelEvent;
import com.melrodex.platform.event.LevelTickEvent;
import com.melrodex.platform.event.LivingConversionEvent;
import com.melrodex.platform.event.LivingEquipmentChangeEvent;
import com.melrodex.platform.event.PlayerEvent;
import com.melrodex.platform.event.PlayerInteractEvent;
import com.melrodex.platform.event.RegisterCommandsEvent;
import com.melrodex.platform.event.ServerStoppedEvent;
import com.melrodex.platform.event.ServerTickEvent;
import com.melrodex.platform.extensions.IBedBlock;
import com.melrodex.platform.extensions.ILevelLeaveAware;
import com.melrodex.platform.extensions.ILoadAwareBlockEntity;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.util.EventResult;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Forwards Fabric API callbacks into the shared {@link EventBus}.
 */
final class FabricEventBridge {
    private static final EventBus BUS = EventBus.GAME;

    private FabricEventBridge() {}

    static void init() {
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            PlayerInteractEvent.EntityInteract event = BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, entity));
            // PASS lets Fabric continue to the next listener and to vanilla handling; a canceled
            // event returns whatever result its handler chose.
            return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
        });
        UseItemCallback.EVENT.register((player, level, hand) -> {
            PlayerInteractEvent.RightClickItem event = BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
            return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
        });
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            PlayerInteractEvent.LeftClickBlock event = BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, direction,
                    PlayerInteractEvent.LeftClickBlock.Action.START));
            // Only the START action is reported for a left click, and a canceled event maps to
            // FAIL, which stops the block attack.
            return event.isCanceled() ? InteractionResult.FAIL : InteractionResult.PASS;
        });
        // Only end-of-tick (Post) events are bridged for both level and server ticks; no Pre
        // events are posted.
        ServerTickEvents.END_LEVEL_TICK.register(level -> BUS.post(new LevelTickEvent.Post(level)));
        ServerTickEvents.END_SERVER_TICK.register(server -> BUS.post(new ServerTickEvent.Post(server)));
        EntityTrackingEvents.START_TRACKING.register((entity, player) -> BUS.post(new PlayerEvent.StartTracking(player, entity)));
        // handler.player is the server-side player of the connection that just joined or
        // disconnected.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                BUS.post(new PlayerEvent.PlayerLoggedInEvent(handler.player)));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                BUS.post(new PlayerEvent.PlayerLoggedOutEvent(handler.player)));
        // Fabric's keepEquipment flag is not passed on; listeners receive only the old and the new
        // entity.
        ServerLivingEntityEvents.MOB_CONVERSION.register((previous, converted, keepEquipment) ->
                BUS.post(new LivingConversionEvent.Post(previous, converted)));
        ServerEntityEvents.EQUIPMENT_CHANGE.register((entity, slot, from, to) ->
                BUS.post(new LivingEquipmentChangeEvent(entity, slot, from, to)));
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) ->
                BUS.post(new EntityJoinLevelEvent(entity, level, false)));
        // Fabric supplies (dispatcher, registry context, environment), and the event constructor
        // takes them in the order (dispatcher, selection, context).
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) ->
                BUS.post(new RegisterCommandsEvent(dispatcher, selection, context)));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> BUS.post(new ServerStoppedEvent(server)));

        // Loaded block entities get onLoad(); entities that left a level get
        // onLeftLevel().
        ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, level) -> {
            // Block entities that do not implement the load-aware interface are ignored.
            if (blockEntity instanceof ILoadAwareBlockEntity loadAware) {
                loadAware.onLoad();
            }
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof ILevelLeaveAware leaveAware) {
                leaveAware.onLeftLevel();
            }
        });

        // Bed rules dispatched through the shared IBedBlock extension.
        EntitySleepEvents.ALLOW_BED.register((entity, pos, state, blockShouldSleep) -> {
            // ALLOW is returned only when the block is an IBedBlock and confirms it is a bed;
            // otherwise PASS leaves the decision to other listeners and to vanilla rules.
            return state.getBlock() instanceof IBedBlock bed && bed.isBed(state, entity.level(), pos, entity)
                    ? EventResult.ALLOW : EventResult.PASS;
        });
        EntitySleepEvents.SET_BED_OCCUPATION_STATE.register((entity, pos, state, occupied) -> {
            if (state.getBlock() instanceof IBedBlock bed) {
                // Returning true reports the occupation state as handled by the block; false lets
                // vanilla update the state itself.
                bed.setBedOccupied(state, entity.level(), pos, entity, occupied);
                return true;
            }
            return false;
        });
        EntitySleepEvents.MODIFY_SLEEPING_DIRECTION.register((entity, pos, direction) -> {
            // The block state is read from the level at the sleeping position, and a block that is
            // not an IBedBlock keeps the direction Fabric passed in.
            BlockState state = entity.level().getBlockState(pos);
            return state.getBlock() instanceof IBedBlock bed
                    ? bed.getBedDirection(state, entity.level(), pos)
                    : direction;
        });
    }
}
