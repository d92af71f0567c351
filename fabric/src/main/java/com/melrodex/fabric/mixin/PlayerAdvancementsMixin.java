/*
 * Wraps award with a HEAD and a RETURN injection that share an instance flag. HEAD records whether
 * the advancement was already done. RETURN posts the earn event only when it went from not done to
 * done during this call and has a display.
 */
package com.melrodex.fabric.mixin;

import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.event.AdvancementEvent;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fires {@link AdvancementEvent.AdvancementEarnEvent} when an advancement with a display
 * transitions to done.
 */
@Mixin(PlayerAdvancements.class)
abstract class PlayerAdvancementsMixin {

    @Shadow private ServerPlayer player;

    @Shadow public abstract AdvancementProgress getOrStartProgress(AdvancementHolder advancement);

    /**
     * Set at HEAD and read at RETURN of the same award call; each call overwrites it.
     */
    @Unique private boolean nyd$wasDone;

    @Inject(method = "award", at = @At("HEAD"))
    private void nyd$before(AdvancementHolder advancement, String criterion, CallbackInfoReturnable<Boolean> cir) {
        // getOrStartProgress creates progress when none exists, so a first-ever award starts from
        // not done.
        this.nyd$wasDone = this.getOrStartProgress(advancement).isDone();
    }

    @Inject(method = "award", at = @At("RETURN"))
    private void nyd$after(AdvancementHolder advancement, String criterion, CallbackInfoReturnable<Boolean> cir) {
        // Only advancements newly completed by this award and having a display
        if (!this.nyd$wasDone && this.getOrStartProgress(advancement).isDone() && advancement.value().display().isPresent()) {
            EventBus.GAME.post(new AdvancementEvent.AdvancementEarnEvent(this.player, advancement));
        }
    }
}
