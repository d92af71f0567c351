/*
 * Wraps the offspring creation in breeding so listeners can see, replace or veto the newborn. The
 * vanilla child is built first and then posted with both parents and the crediting player. A
 * cancel puts both parents on cooldown, clears their love state and returns null. Otherwise,
 * whatever child the event holds is returned.
 */
package com.melrodex.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.event.BabyEntitySpawnEvent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes a breeding pair's newborn through {@link BabyEntitySpawnEvent} by intercepting the
 * {@code getBreedOffspring} result. Cancelled births age both parents to 6000 ticks and reset
 * their love state.
 */
@Mixin(Animal.class)
abstract class AnimalMixin {

    @WrapOperation(
            method = "spawnChildFromBreeding",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/animal/Animal;getBreedOffspring(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/AgeableMob;)Lnet/minecraft/world/entity/AgeableMob;"))
    private AgeableMob nyd$babySpawn(Animal self, ServerLevel level, AgeableMob mate, Operation<AgeableMob> original) {
        // The vanilla child is built before posting, so listeners inspect the real offspring,
        // which can already be null.
        AgeableMob child = original.call(self, level, mate);
        // Credit goes to this animal's love cause, then to the mate's, and stays null if neither
        // has one.
        ServerPlayer cause = self.getLoveCause();
        if (cause == null && mate instanceof Animal other) {
            cause = other.getLoveCause();
        }
        BabyEntitySpawnEvent event = EventBus.GAME.post(new BabyEntitySpawnEvent(self, (Animal) mate, child, cause));
        if (event.isCanceled()) {
            // Age 6000 is the same cooldown vanilla gives parents after a successful birth, so a
            // vetoed birth still counts as a completed attempt.
            self.setAge(6000);
            if (mate instanceof Animal other) {
                other.setAge(6000);
            }
            self.resetLove();
            if (mate instanceof Animal other) {
                other.resetLove();
            }
            return null; // no offspring: vanilla skips the birth
        }
        // Listeners can swap the child on the event, so this may differ from the vanilla child or
        // be null.
        return event.getChild();
    }
}
