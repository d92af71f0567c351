/*
 * Turns server event payloads into client-side effects. Usu events are resolved to the usu block
 * entity at the payload position and dispatched by a numeric kind to UsuEffects. Jubako events map
 * a slot index to a spot on a cell of the block, then show a morsel offer, a flying morsel with
 * pop text, or sparkles. Both handlers return without effect when no level is loaded or the block
 * at the position does not match.
 */
package com.melrodex.client;

import com.melrodex.block.JubakoBlock;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.fx.MorselEffects;
import com.melrodex.client.fx.PopTextManager;
import com.melrodex.client.mochitsuki.UsuEffects;
import com.melrodex.item.OsechiDishItem;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.MochiGrade;
import com.melrodex.network.JubakoEventPayload;
import com.melrodex.network.UsuEventPayload;
import com.melrodex.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Client-side payload handlers, kept in one place. */
public final class ClientPayloadHandler {
    private ClientPayloadHandler() {
    }

    /** Plays the client-side effects of a usu event; pounds and turns by the local player are skipped. */
    public static void onUsuEvent(UsuEventPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Payloads whose position holds no usu block entity are ignored.
        if (mc.level == null || !(mc.level.getBlockEntity(payload.pos()) instanceof UsuBlockEntity usu)) {
            return;
        }
        Judgment judgment = Judgment.byId(payload.judgment());
        // The same extra field is read differently per kind: here as the actor for the
        // local-player check, as a grade id for kind 3, and as a plain argument to collect for
        // kind 4.
        boolean self = UsuEffects.isLocalActor(payload.extra());
        switch (payload.kind()) {
            case 0 -> UsuEffects.insert(usu);
            case 1 -> {
                // The local player's own pounds and turns are not replayed from the server event.
                if (!self) {
                    UsuEffects.pound(usu, judgment, payload.combo(), false);
                }
            }
            case 2 -> {
                if (!self) {
                    UsuEffects.turn(usu, judgment, false);
                }
            }
            case 3 -> UsuEffects.complete(usu, MochiGrade.byId(payload.extra()));
            case 4 -> UsuEffects.collect(usu, payload.extra(), judgment == Judgment.BAD);
            case 5 -> UsuEffects.stick(usu);
            // Unknown kinds are ignored rather than rejected.
            default -> { }
        }
    }

    /** Plays the effects of a jubako event at the cell of the affected slot. */
    public static void onJubakoEvent(JubakoEventPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        BlockState state = mc.level.getBlockState(payload.pos());
        // Without FACING there is no frame to place the cell in, so nothing is shown.
        if (!state.hasProperty(JubakoBlock.FACING)) {
            return;
        }
        Direction facing = state.getValue(JubakoBlock.FACING);
        int slot = payload.slot();
        // Slots run nine per tier, so slot 13 gives tier 1 and cell 4, the center of the 3×3 grid.
        int tier = slot / 9;
        int cell = slot % 9;
        // While the jubako is closed, effects for every tier are placed at the base position
        // instead of the tier's own cell.
        BlockPos cellPos = state.getValue(JubakoBlock.OPEN) ? JubakoBlock.tierCell(payload.pos(), facing, tier) : payload.pos();
        // 3×3 grid → world offset, rotated into the block's frame.
        Vector3f local = new Vector3f((4 + 4 * (cell % 3) - 8) / 16.0f, 0f, (4 + 4 * (cell / 3) - 8) / 16.0f);
        // Column and row give offsets of −4, 0 or +4 pixels from the center; cell 5 (column 2, row
        // 1) gives x = 4/16 and z = 0. Rotating by the facing's yaw plus 180° turns that offset
        // into world space.
        local.rotateY((float) Math.toRadians(-(facing.toYRot() + 180f)));
        // Effects start 0.2 blocks above the bottom center of the cell's block, shifted by the
        // rotated offset.
        Vec3 at = Vec3.atBottomCenterOf(cellPos).add(local.x, 0.2, local.z);
        // Kind 2 places the morsel at the cell with three slow rising sparkles, kind 1 flies it to
        // the eater, and any other kind only spawns four wider, flatter sparkles.
        if (payload.kind() == 2) {
            MorselEffects.offer(payload.stack(), at, payload.playerId());
            for (int i = 0; i < 3; i++) {
                mc.level.addParticle(ModParticles.GOLD_SPARKLE.get(), at.x, at.y + 0.05, at.z,
                        (mc.level.getRandom().nextDouble() - 0.5) * 0.03, 0.08,
                        (mc.level.getRandom().nextDouble() - 0.5) * 0.03);
            }
        } else if (payload.kind() == 1) {
            // The morsel flies from the cell to the eater.
            MorselEffects.fly(payload.stack(), at, payload.playerId());
            // The dish's engi shows as pop text in front of the eater.
            if (payload.stack().getItem() instanceof OsechiDishItem dish) {
                Entity eater = mc.level.getEntity(payload.playerId());
                if (eater != null) {
                    TextColor textColor = TextColor.fromLegacyFormat(dish.engi().color);
                    // fromLegacyFormat yields null for formats that carry no color, so white is
                    // the fallback.
                    int color = textColor != null ? textColor.getValue() : 0xFFFFFF;
                    // The text appears 2.2 blocks along the eater's view direction and 0.45 above
                    // eye height.
                    PopTextManager.add(eater.getEyePosition().add(eater.getViewVector(1f).scale(2.2)).add(0, 0.45, 0),
                            Component.translatable(dish.engi().key()), color, 0x1A1010, 0.42f, 30, 0.3f, 0);
                }
            }
        } else {
            for (int i = 0; i < 4; i++) {
                mc.level.addParticle(ModParticles.GOLD_SPARKLE.get(), at.x, at.y + 0.05, at.z,
                        (mc.level.getRandom().nextDouble() - 0.5) * 0.05, 0.04,
                        (mc.level.getRandom().nextDouble() - 0.5) * 0.05);
            }
        }
    }
}
