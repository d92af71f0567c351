/*
 * Translates NeoForge game-bus events into the mod's own platform events posted on EventBus.GAME,
 * then copies the listeners' decisions back onto the loader event. Most handlers build a platform
 * event from the loader event's fields, post it, and read the returned event. They write back
 * cancellation, changed amounts, durations, stacks, children or tri-state results, so shared code
 * can steer vanilla behaviour without loader types. Notification-only events are posted with
 * nothing read back. Leaving a level skips the bus and calls the entity directly.
 */
package com.melrodex.neoforge;

import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.extensions.ILevelLeaveAware;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class NeoForgeEventBridge {
	/**
	 * post returns an event of the posted type after listeners have run, and each handler reads
	 * its decisions from that returned value.
	 */
	private static final EventBus BUS = EventBus.GAME;

	/**
	 * Holds only static handlers and is subscribed as a class, so it is never instantiated.
	 */
	private NeoForgeEventBridge() {
	}

	@SubscribeEvent
	public static void onEntityInteract(PlayerInteractEvent.EntityInteract e) {
		com.melrodex.platform.event.PlayerInteractEvent.EntityInteract event = BUS.post(
				new com.melrodex.platform.event.PlayerInteractEvent.EntityInteract(
						e.getEntity(), e.getHand(), e.getTarget()));
		// The cancellation result is copied before cancelling, so the loader reports the
		// InteractionResult a listener chose along with the cancel.
		if (event.isCanceled()) {
			e.setCancellationResult(event.getCancellationResult());
			e.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
		com.melrodex.platform.event.PlayerInteractEvent.RightClickItem event = BUS.post(
				new com.melrodex.platform.event.PlayerInteractEvent.RightClickItem(
						e.getEntity(), e.getHand()));
		if (event.isCanceled()) {
			e.setCancellationResult(event.getCancellationResult());
			e.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) {
		// The action is mapped by constant name, so both enums must keep matching names. valueOf
		// throws IllegalArgumentException on any name the platform enum lacks.
		com.melrodex.platform.event.PlayerInteractEvent.LeftClickBlock event = BUS.post(
				new com.melrodex.platform.event.PlayerInteractEvent.LeftClickBlock(
						e.getEntity(), e.getPos(), e.getFace(),
						com.melrodex.platform.event.PlayerInteractEvent.LeftClickBlock.Action
								.valueOf(e.getAction().name())));
		if (event.isCanceled()) e.setCanceled(true);
	}

	@SubscribeEvent
	public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty e) {
		// Notification only: nothing flows back to the loader event.
		BUS.post(new com.melrodex.platform.event.PlayerInteractEvent.LeftClickEmpty(e.getEntity()));
	}

	/**
	 * Only the Post phase of level, server and player ticks is bridged, so platform listeners run
	 * after the tick's work is done.
	 */
	@SubscribeEvent
	public static void onLevelTick(LevelTickEvent.Post e) {
		BUS.post(new com.melrodex.platform.event.LevelTickEvent.Post(e.getLevel()));
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post e) {
		BUS.post(new com.melrodex.platform.event.ServerTickEvent.Post(e.getServer()));
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post e) {
		BUS.post(new com.melrodex.platform.event.PlayerTickEvent.Post(e.getEntity()));
	}

	@SubscribeEvent
	public static void onStartTracking(PlayerEvent.StartTracking e) {
		// The tracking player and the tracked entity are passed through unchanged for listeners
		// that sync data when tracking begins.
		BUS.post(new com.melrodex.platform.event.PlayerEvent.StartTracking(e.getEntity(), e.getTarget()));
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
		BUS.post(new com.melrodex.platform.event.PlayerEvent.PlayerLoggedInEvent(e.getEntity()));
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
		BUS.post(new com.melrodex.platform.event.PlayerEvent.PlayerLoggedOutEvent(e.getEntity()));
	}

	@SubscribeEvent
	public static void onBreakSpeed(PlayerEvent.BreakSpeed e) {
		com.melrodex.platform.event.PlayerEvent.BreakSpeed event =
				BUS.post(new com.melrodex.platform.event.PlayerEvent.BreakSpeed(
						e.getEntity(), e.getState(), e.getNewSpeed(), e.getPosition()));
		// The speed is always written back, even when unchanged. For example, a loader speed of
		// 4.0 halved by a listener to 2.0 leaves the loader event at 2.0, and it stays at 2.0 even
		// if the event is also cancelled.
		e.setNewSpeed(event.getNewSpeed());
		if (event.isCanceled()) e.setCanceled(true);
	}

	@SubscribeEvent
	public static void onConverted(LivingConversionEvent.Post e) {
		BUS.post(new com.melrodex.platform.event.LivingConversionEvent.Post(e.getEntity(), e.getOutcome()));
	}

	@SubscribeEvent
	public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent e) {
		BUS.post(new com.melrodex.platform.event.AdvancementEvent.AdvancementEarnEvent(
				e.getEntity(), e.getAdvancement()));
	}

	@SubscribeEvent
	public static void onSpawnCheck(MobSpawnEvent.PositionCheck e) {
		com.melrodex.platform.event.MobSpawnEvent.PositionCheck event =
				BUS.post(new com.melrodex.platform.event.MobSpawnEvent.PositionCheck(
						e.getEntity(), e.getLevel(), e.getSpawnType()));
		// Only FAIL and SUCCEED are forwarded, and any other platform result leaves the loader
		// event's result as it was.
		switch (event.getResult()) {
			case FAIL -> e.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
			case SUCCEED -> e.setResult(MobSpawnEvent.PositionCheck.Result.SUCCEED);
			default -> {
			}
		}
	}

	@SubscribeEvent
	public static void onEffectApplicable(MobEffectEvent.Applicable e) {
		com.melrodex.platform.event.MobEffectEvent.Applicable event =
				BUS.post(new com.melrodex.platform.event.MobEffectEvent.Applicable(
						e.getEntity(), e.getEffectInstance()));
		// The same mapping as the spawn check applies: DO_NOT_APPLY and APPLY are copied, and any
		// other result leaves the loader's decision alone.
		switch (event.getResult()) {
			case DO_NOT_APPLY -> e.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
			case APPLY -> e.setResult(MobEffectEvent.Applicable.Result.APPLY);
			default -> {
			}
		}
	}

	@SubscribeEvent
	public static void onIncomingDamage(LivingIncomingDamageEvent e) {
		// Skip building the platform event when no platform listener observes it.
		if (!BUS.hasListeners(com.melrodex.platform.event.LivingIncomingDamageEvent.class)) return;
		com.melrodex.platform.event.LivingIncomingDamageEvent event =
				BUS.post(new com.melrodex.platform.event.LivingIncomingDamageEvent(
						e.getEntity(), e.getSource(), e.getAmount()));
		// The amount is written back before the cancel check, so a listener that scales damage
		// from 10 to 5 takes effect even when nothing cancels.
		e.setAmount(event.getAmount());
		if (event.isCanceled()) e.setCanceled(true);
	}

	@SubscribeEvent
	public static void onFall(LivingFallEvent e) {
		// The distance is cast to float for the platform event. The write-back therefore carries
		// float precision even when no listener changes it.
		com.melrodex.platform.event.LivingFallEvent event =
				BUS.post(new com.melrodex.platform.event.LivingFallEvent(
						e.getEntity(), (float) e.getDistance(), e.getDamageMultiplier()));
		// Both distance and multiplier are copied back, so a listener can soften a fall by either
		// value. For example, a distance of 10 with a multiplier of 0.5 can become 10 with 0.
		e.setDistance(event.getDistance());
		e.setDamageMultiplier(event.getDamageMultiplier());
		if (event.isCanceled()) e.setCanceled(true);
	}

	@SubscribeEvent
	public static void onEquipmentChange(LivingEquipmentChangeEvent e) {
		BUS.post(new com.melrodex.platform.event.LivingEquipmentChangeEvent(
				e.getEntity(), e.getSlot(), e.getFrom(), e.getTo()));
	}

	@SubscribeEvent
	public static void onStartUsing(LivingEntityUseItemEvent.Start e) {
		com.melrodex.platform.event.LivingEntityUseItemEvent.Start event =
				BUS.post(new com.melrodex.platform.event.LivingEntityUseItemEvent.Start(
						e.getEntity(), e.getItem(), e.getDuration()));
		// A listener can lengthen or shorten the use time through the duration. It is copied back
		// whether or not the event is cancelled.
		e.setDuration(event.getDuration());
		if (event.isCanceled()) e.setCanceled(true);
	}

	@SubscribeEvent
	public static void onFinishUsing(LivingEntityUseItemEvent.Finish e) {
		com.melrodex.platform.event.LivingEntityUseItemEvent.Finish event =
				BUS.post(new com.melrodex.platform.event.LivingEntityUseItemEvent.Finish(
						e.getEntity(), e.getItem(), e.getDuration(), e.getResultStack()));
		// Only the result stack flows back, letting listeners replace what finishing the use
		// yields. Cancellation is not forwarded here.
		e.setResultStack(event.getResultStack());
	}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent e) {
		// Cancelling the platform death event cancels the loader event, which keeps the entity
		// from dying through this path.
		if (BUS.post(new com.melrodex.platform.event.LivingDeathEvent(
				e.getEntity(), e.getSource())).isCanceled()) {
			e.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onBabySpawn(BabyEntitySpawnEvent e) {
		com.melrodex.platform.event.BabyEntitySpawnEvent event =
				BUS.post(new com.melrodex.platform.event.BabyEntitySpawnEvent(
						e.getParentA(), e.getParentB(), e.getChild(), e.getCausedByPlayer()));
		// The child is copied back before the cancel check, so listeners can substitute the
		// offspring the loader will spawn.
		e.setChild(event.getChild());
		if (event.isCanceled()) e.setCanceled(true);
	}

	@SubscribeEvent
	public static void onBlockDrops(BlockDropsEvent e) {
		com.melrodex.platform.event.BlockDropsEvent event =
				BUS.post(new com.melrodex.platform.event.BlockDropsEvent(
						e.getLevel(), e.getPos(), e.getState(), e.getBlockEntity(),
						e.getDrops(), e.getBreaker(), e.getTool()));
		// Drops are not copied back; the loader's list is passed through as-is.
		if (event.isCanceled()) e.setCanceled(true);
	}

	@SubscribeEvent
	public static void onXpChange(PlayerXpEvent.XpChange e) {
		com.melrodex.platform.event.PlayerXpEvent.XpChange event =
				BUS.post(new com.melrodex.platform.event.PlayerXpEvent.XpChange(e.getEntity(), e.getAmount()));
		// The XP amount is copied back before cancellation is forwarded, so listeners can scale or
		// zero a gain.
		e.setAmount(event.getAmount());
		if (event.isCanceled()) e.setCanceled(true);
	}

	@SubscribeEvent
	public static void onJoinLevel(EntityJoinLevelEvent e) {
		if (BUS.post(new com.melrodex.platform.event.EntityJoinLevelEvent(
				e.getEntity(), e.getLevel(), e.loadedFromDisk())).isCanceled()) {
			e.setCanceled(true);
		}
	}

	/**
	 * Entities that don't implement ILevelLeaveAware get no callback, and nothing is posted on the
	 * platform bus.
	 */
	@SubscribeEvent
	public static void onLeaveLevel(EntityLeaveLevelEvent e) {
		// Notify entities that react to leaving a level directly instead of via the platform bus.
		if (e.getEntity() instanceof ILevelLeaveAware aware) aware.onLeftLevel();
	}

	@SubscribeEvent
	public static void onWakeUp(PlayerWakeUpEvent e) {
		// Both wake flags are passed through for listeners. Nothing is read back.
		BUS.post(new com.melrodex.platform.event.PlayerWakeUpEvent(
				e.getEntity(), e.wakeImmediately(), e.updateLevel()));
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent e) {
		// The dispatcher, command selection and build context are handed over so listeners
		// register their commands directly on the loader's dispatcher.
		BUS.post(new com.melrodex.platform.event.RegisterCommandsEvent(
				e.getDispatcher(), e.getCommandSelection(), e.getBuildContext()));
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent e) {
		// Notification only: listeners receive the stopped server, and the loader event is left
		// untouched.
		BUS.post(new com.melrodex.platform.event.ServerStoppedEvent(e.getServer()));
	}
}
