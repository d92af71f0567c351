package com.melrodex.fabric.mixin;

import com.melrodex.fabric.PersistentDataHolder;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Copies the {@code "PlayerPersisted"} entry of the persistent data from the old player
 * instance to the new one in {@code restoreFrom}.
 */
@Mixin(ServerPlayer.class)
abstract class ServerPlayerPersistMixin {

    /**
     * Runs at TAIL, after vanilla's restore, so this entry is written last.
     */
    @Inject(method = "restoreFrom", at = @At("TAIL"))
    private void nyd$keepPersisted(ServerPlayer old, boolean keepEverything, CallbackInfo ci) {
        CompoundTag oldData = ((PersistentDataHolder) old).nyd$getPersistentData();
        // Only "PlayerPersisted" is carried over. Getting the data creates an empty compound if
        // the player had none.
        if (oldData.contains("PlayerPersisted")) {
            ((PersistentDataHolder) (Object) this).nyd$getPersistentData()
                    .put("PlayerPersisted",
                            oldData.get("PlayerPersisted").copy());
        }
    }
}
