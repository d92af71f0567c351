/*
 * Reports every key the keyboard handler processes to the game bus as an InputEvent.Key, after
 * vanilla has acted on it. The event carries the key code, scancode, GLFW action and modifier
 * bits.
 */
package com.melrodex.fabric.mixin.client;

import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.event.InputEvent;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts {@code InputEvent.Key} after the game has handled a key; it is never cancelled. */
@Mixin(KeyboardHandler.class)
abstract class KeyboardHandlerMixin {

    /**
     * RETURN, so vanilla's handling is already done; the injection is not cancellable, and
     * listeners can only observe.
     */
    @Inject(method = "keyPress", at = @At("RETURN"))
    private void nyd$key(long window, int action, KeyEvent event, CallbackInfo ci) {
        // action passes through as received, so presses, releases and repeats all post.
        EventBus.GAME.post(new InputEvent.Key(event.key(), event.scancode(), action, event.modifiers()));
    }
}
