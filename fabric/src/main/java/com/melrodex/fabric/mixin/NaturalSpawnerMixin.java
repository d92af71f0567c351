/*
 * Lets a posted event decide mob spawn position checks during natural spawning and
 * chunk-generation spawning. Both call sites share one handler. FAIL and SUCCEED answer the check
 * outright, and DEFAULT falls back to the vanilla spawn rules. A level that is not a
 * ServerLevelAccessor skips the event and always uses the vanilla rules.
 */
package com.melrodex.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.event.MobSpawnEvent;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes natural- and chunk-generation-spawn position checks through
 * {@link MobSpawnEvent.PositionCheck} by intercepting the {@code checkSpawnRules} calls inside
 * {@code isValidPositionForMob} and {@code spawnMobsForChunkGeneration}.
 */
@Mixin(NaturalSpawner.class)
abstract class NaturalSpawnerMixin {

    /**
     * A single wrapper covers both methods, so a change here affects both spawn paths alike.
     */
    @WrapOperation(
            method = {"isValidPositionForMob", "spawnMobsForChunkGeneration"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Mob;checkSpawnRules(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/EntitySpawnReason;)Z"))
    private static boolean nyd$positionCheck(Mob mob, LevelAccessor level, EntitySpawnReason type, Operation<Boolean> original) {
        if (level instanceof ServerLevelAccessor serverLevel) {
            MobSpawnEvent.PositionCheck event = EventBus.GAME.post(new MobSpawnEvent.PositionCheck(mob, serverLevel, type));
            // With FAIL, the mob is rejected even where the vanilla rules would pass. With
            // SUCCEED, it is accepted even where they would fail, and the vanilla rules are never
            // consulted.
            switch (event.getResult()) {
                case FAIL -> {
                    return false;
                }
                case SUCCEED -> {
                    return true;
                }
                default -> {
                    // DEFAULT falls through to the vanilla rule check
                }
            }
        }
        // The vanilla rules run only when no event was posted or when the result was DEFAULT.
        return original.call(mob, level, type);
    }
}
