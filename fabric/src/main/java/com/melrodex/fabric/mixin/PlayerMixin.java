package com.melrodex.fabric.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalIntRef;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.event.PlayerEvent;
import com.melrodex.platform.event.PlayerTickEvent;
import com.melrodex.platform.event.PlayerWakeUpEvent;
import com.melrodex.platform.event.PlayerXpEvent;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bridges the {@link Player}-scoped game events that have no Fabric callback.
 */
@Mixin(Player.class)
abstract class PlayerMixin {

    /** Posts {@code PlayerTickEvent.Post} at the end of the player tick. */
    @Inject(method = "tick", at = @At("TAIL"))
    private void nyd$tick(CallbackInfo ci) {
        // Posted at TAIL, after the vanilla tick body; only the Post phase is posted here.
        EventBus.GAME.post(new PlayerTickEvent.Post((Player) (Object) this));
    }

    /** Posts {@code PlayerEvent.BreakSpeed}; a cancelled event yields a speed of -1. */
    @Inject(method = "getDestroySpeed", at = @At("RETURN"), cancellable = true)
    private void nyd$breakSpeed(BlockState state, CallbackInfoReturnable<Float> cir) {
        // Starts from vanilla's computed speed, because this runs at RETURN. No block position is
        // supplied.
        PlayerEvent.BreakSpeed event = EventBus.GAME.post(new PlayerEvent.BreakSpeed(
                (Player) (Object) this, state, cir.getReturnValueF(), Optional.empty()));
        // The return value is always replaced. Cancelling gives -1.0f; otherwise the listeners'
        // speed is used, which is the vanilla speed if none changed it.
        cir.setReturnValue(event.isCanceled() ? -1.0f : event.getNewSpeed());
    }

    /** Posts {@code PlayerXpEvent.XpChange} (cancelable / adjustable XP grant). */
    @Inject(method = "giveExperiencePoints", at = @At("HEAD"), cancellable = true)
    private void nyd$xpChange(int xpPoints, CallbackInfo ci, @Local(argsOnly = true) LocalIntRef points) {
        // xpPoints is the original argument; the event decides what the rest of the method sees.
        PlayerXpEvent.XpChange event = EventBus.GAME.post(
                new PlayerXpEvent.XpChange((Player) (Object) this, xpPoints));
        if (event.isCanceled()) {
            // Cancelling skips the whole grant.
            ci.cancel();
        } else {
            // Rewrites the argument, so vanilla goes on to grant the adjusted amount.
            points.set(event.getAmount());
        }
    }

    /** Posts {@code PlayerWakeUpEvent} when the player leaves the bed. */
    @Inject(method = "stopSleepInBed", at = @At("HEAD"))
    private void nyd$wakeUp(boolean wakeImmediately, boolean updateLevel, CallbackInfo ci) {
        // Posted at HEAD, before vanilla handles waking.
        EventBus.GAME.post(new PlayerWakeUpEvent((Player) (Object) this, wakeImmediately, updateLevel));
    }
}
