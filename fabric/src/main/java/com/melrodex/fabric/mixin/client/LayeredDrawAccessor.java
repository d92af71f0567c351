/*
 * Exposes field_47849 of class_9080 so GuiMixin can read a group's layers one by one.
 */
package com.melrodex.fabric.mixin.client;

import java.util.List;

import net.minecraft.class_9080;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_9080.class)
public interface LayeredDrawAccessor {
    @Accessor("field_47849")
    List<class_9080.class_9081> nyd$layers();
}
