/*
 * Gives every entity a lazily created persistent compound tag. A save writes a copy of it under a
 * fixed key, and a load reads it back. A tag that was never requested and never loaded stays null,
 * so nothing is saved for that entity.
 */
package com.melrodex.fabric.mixin;

import com.melrodex.fabric.PersistentDataHolder;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a persistent NBT compound to every entity. The tag is written to the save under the key
 * {@code "NeoForgeData"} and read back on load.
 */
@Mixin(Entity.class)
abstract class EntityMixin implements PersistentDataHolder {

    @Unique
    private @Nullable CompoundTag nyd$persistentData;

    @Override
    public CompoundTag nyd$getPersistentData() {
        // Callers always get a non-null tag, and they edit this same instance in place.
        if (this.nyd$persistentData == null) {
            this.nyd$persistentData = new CompoundTag();
        }
        return this.nyd$persistentData;
    }

    @Inject(method = "saveWithoutId", at = @At("HEAD"))
    private void nyd$save(ValueOutput output, CallbackInfo ci) {
        if (this.nyd$persistentData != null) {
            // A copy is stored so later edits to the live tag cannot change what was written.
            output.store("NeoForgeData", CompoundTag.CODEC, this.nyd$persistentData.copy());
        }
    }

    @Inject(method = "load", at = @At("HEAD"))
    private void nyd$load(ValueInput input, CallbackInfo ci) {
        // A present saved tag replaces the current one outright, with no merge; when the key is
        // absent, the current tag is left as it is.
        input.read("NeoForgeData", CompoundTag.CODEC).ifPresent(tag -> nyd$persistentData = tag);
    }
}
