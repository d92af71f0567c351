package com.melrodex.client.hanetsuki;

import com.melrodex.network.HagoitaSwingPayload;
import com.melrodex.network.InkPayload;
import com.melrodex.platform.event.PlayerInteractEvent;
import com.melrodex.platform.network.PacketDistributor;
import com.melrodex.registry.ModItems;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;


/**
 * The client half of hanetsuki: caches per-entity ink marks fed by {@link InkPayload} and
 * forwards hagoita left clicks to the server as swings.
 */
public final class HanetsukiClient {
    /**
     * Missing keys read as fastutil's default return value of 0, which ink() relies on.
     */
    private static final Int2IntOpenHashMap INK = new Int2IntOpenHashMap();

    private HanetsukiClient() {}

    /** An entity's ink marks, or 0 if none are known. */
    public static int ink(int entityId) {
        return INK.get(entityId);
    }

    public static void onInk(InkPayload payload) {
        // Zero or negative counts remove the entry, so the map only holds positive marks.
        if (payload.marks() <= 0) {
            INK.remove(payload.entityId());
        } else {
            INK.put(payload.entityId(), payload.marks());
        }
    }

    public static void clear() {
        INK.clear();
    }

    /** Left clicks at nothing: a hagoita in hand sends a swing. */
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        if (event.getItemStack().is(ModItems.HAGOITA.get())) {
            PacketDistributor.sendToServer(new HagoitaSwingPayload());
        }
    }

    /** Left clicks at blocks: on the client, the start of a click with a hagoita sends a swing. */
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only the client-side START action sends, so pressing the button on a block sends one
        // swing per click.
        if (!event.getLevel().isClientSide()
                || event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
            return;
        }
        if (event.getItemStack().is(ModItems.HAGOITA.get())) {
            PacketDistributor.sendToServer(new HagoitaSwingPayload());
        }
    }
}
