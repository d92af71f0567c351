/*
 * Exposes Villager's increaseMerchantCareer so it can be called from outside, given a ServerLevel.
 */
package com.melrodex.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Villager.class)
public interface VillagerAccessor {
    @Invoker("increaseMerchantCareer")
    void nyd$increaseMerchantCareer(ServerLevel level);
}
