/*
 * Exposes raw mouse input to the game bus before vanilla acts on it. Every onButton call posts
 * MouseButton.Pre with the button, action and modifiers. An in-game scroll posts
 * MouseScrollingEvent with both offsets, the three button states and the cursor position.
 * Cancelling either event returns from the vanilla method at that point.
 */
package com.melrodex.fabric.mixin.client;

import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.event.InputEvent;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts the mouse button and in-game scroll input events; cancelling either stops vanilla handling it. */
@Mixin(MouseHandler.class)
abstract class MouseHandlerMixin {

    /**
     * HEAD, so a cancel stops vanilla's handling of the button entirely, for a press or a release.
     */
    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void nyd$mouseButton(long window, MouseButtonInfo info, int action, CallbackInfo ci) {
        if (EventBus.GAME.post(new InputEvent.MouseButton.Pre(info.button(), action, info.modifiers())).isCanceled()) {
            ci.cancel();
        }
    }

    /** Posted only in game (no screen, a player), just before the wheel moves the hotbar selection. */
    @Inject(method = "onScroll", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;getInventory()Lnet/minecraft/world/entity/player/Inventory;"),
            cancellable = true)
    private void nyd$scroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        MouseHandler self = (MouseHandler) (Object) this;
        // A cancel returns before getInventory is called, so the selected hotbar slot stays where
        // it was.
        if (EventBus.GAME.post(new InputEvent.MouseScrollingEvent(xOffset, yOffset, self.isLeftPressed(),
                self.isMiddlePressed(), self.isRightPressed(), self.xpos(), self.ypos())).isCanceled()) {
            ci.cancel();
        }
    }
}
