/*
 * Exposes ZombieVillager's startConverting so it can be called from outside, with a nullable UUID
 * for the starter and a delay.
 */
package com.melrodex.mixin;

import java.util.UUID;

import net.minecraft.world.entity.monster.zombie.ZombieVillager;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ZombieVillager.class)
public interface ZombieVillagerInvoker {
    @Invoker("startConverting")
    void nyd$startConverting(@Nullable UUID conversionStarter, int delay);
}
