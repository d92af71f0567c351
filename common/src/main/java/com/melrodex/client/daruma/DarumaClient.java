/*
 * Turns an attack-key press aimed at a daruma otoshi block, with the kozuchi in the main hand,
 * into a single hit sent to the server. A static held flag, set by the striking press and cleared
 * by the client tick once the attack key is up, makes a held key strike only once. Repeated
 * triggers while held are cancelled without a swing.
 */
package com.melrodex.client.daruma;

import com.melrodex.daruma.DarumaOtoshiBlock;
import com.melrodex.network.DarumaHitPayload;
import com.melrodex.platform.client.event.ClientTickEvent;
import com.melrodex.platform.client.event.InputEvent;
import com.melrodex.platform.network.PacketDistributor;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class DarumaClient {
    /**
     * Shared by the input and tick handlers; true from a strike until a client tick sees the
     * attack key released.
     */
    private static boolean held;

    private DarumaClient() {
    }

    /** Strikes a targeted daruma with the kozuchi, once per press of the attack key. */
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !mc.player.getMainHandItem().is(ModItems.KOZUCHI.get())) {
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        if (!(mc.level.getBlockState(hit.getBlockPos()).getBlock() instanceof DarumaOtoshiBlock)) {
            return;
        }
        // Vanilla handling is cancelled; while the key stays held, no further strike happens.
        event.setCanceled(true);
        if (held) {
            event.setSwingHand(false);
            return;
        }
        held = true;
        event.setSwingHand(true);
        strike(mc, hit);
    }

    /**
     * Sends the block position and the exact hit point to the server, then plays the swing sound
     * locally and resets the attack strength ticker.
     */
    public static void strike(Minecraft mc, BlockHitResult hit) {
        if (mc.player == null) {
            return;
        }
        PacketDistributor.sendToServer(new DarumaHitPayload(
                hit.getBlockPos(), hit.getLocation().x, hit.getLocation().y, hit.getLocation().z));
        mc.player.playSound(ModSounds.KINE_SWING.get(), 0.35f, 1.6f);
        mc.player.resetAttackStrengthTicker();
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (!mc.options.keyAttack.isDown()) {
            held = false;
        }
    }
}
