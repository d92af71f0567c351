/*
 * Turns mouse presses and key-mapped use or attack inputs into pound (use) and turn (attack)
 * actions on the usu block entity under the crosshair. Each action judges its timing on the client
 * against the usu's rhythm timeline and sends an UsuActionPayload to the server. It then shows the
 * result at once through UsuEffects with local set to true, and records the position and time
 * through focus(). The static lastPoundCycle, lastTurnCycle and lastPos fields are shared by both
 * actions, so a second hit in the same cycle of the same usu is forced to BAD. A true return from
 * tryPound or tryTurn means the input was consumed, and the event handlers then cancel the vanilla
 * action.
 */
package com.melrodex.client.mochitsuki;

import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.Rhythm;
import com.melrodex.network.UsuActionPayload;
import com.melrodex.platform.bus.SubscribeEvent;
import com.melrodex.platform.client.event.InputEvent;
import com.melrodex.platform.network.PacketDistributor;
import com.melrodex.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** 杵で搗く / 手で返す入力を扱う。判定はクライアントで出してサーバへ送る。 */
public final class MochitsukiInput {
    private MochitsukiInput() {
    }

    /** 最後に操作した臼とその時刻。 */
    @Nullable
    public static BlockPos focusedUsu = null;
    /**
     * Written together with focusedUsu, and only by focus(); it holds -1000 until the first
     * action.
     */
    public static double focusTime = -1000.0;

    /** 同じ拍への二度打ちを BAD にするための直近の拍番号。 */
    private static int lastPoundCycle = Integer.MIN_VALUE;
    /**
     * Same rule as lastPoundCycle, but for turns, which are judged on their own cycle numbers.
     */
    private static int lastTurnCycle = Integer.MIN_VALUE;
    @Nullable
    private static BlockPos lastPos = null;

    @SubscribeEvent
    public static void onMouseButton(final InputEvent.MouseButton.Pre event) {
        // Only presses act; releases and repeats pass through untouched.
        if (event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        final Minecraft mc = Minecraft.getInstance();
        // Clicks made while a screen or overlay is open, or with no player or world, stay vanilla.
        if (mc.gui.screen() != null || mc.gui.overlay() != null || mc.player == null || mc.level == null) {
            return;
        }
        // Builds a throwaway MouseButtonEvent with zero coordinates and modifiers only to ask
        // whether this button is bound to use. Use is checked first, so a button bound to both use
        // and attack pounds.
        if (mc.options.keyUse.matchesMouse(new MouseButtonEvent(0, 0, new MouseButtonInfo(event.getButton(), 0)))) {
            if (tryPound()) {
                event.setCanceled(true);
            }
        } else if (mc.options.keyAttack.matchesMouse(new MouseButtonEvent(0, 0, new MouseButtonInfo(event.getButton(), 0)))) {
            if (tryTurn()) {
                event.setCanceled(true);
            }
        }
    }

    /** キー割り当てによる使用 / 攻撃入力の経路。 */
    @SubscribeEvent
    public static void onInteractionKey(final InputEvent.InteractionKeyMappingTriggered event) {
        // Only a main-hand use pounds. The swing is turned off because tryPound and tryTurn
        // already swing the correct hand themselves.
        if (event.isUseItem() && event.getHand() == InteractionHand.MAIN_HAND && tryPound()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        } else if (event.isAttack() && tryTurn()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @Nullable
    private static UsuBlockEntity targetedUsu() {
        final Minecraft mc = Minecraft.getInstance();
        final HitResult hit = mc.hitResult;
        // Misses and entity hits give null, so neither action consumes the input.
        if (hit == null || hit.getType() != HitResult.Type.BLOCK || mc.level == null) {
            return null;
        }
        final BlockPos pos = ((BlockHitResult) hit).getBlockPos();
        return mc.level.getBlockEntity(pos) instanceof UsuBlockEntity usu ? usu : null;
    }

    /** 搗く。戻り値は入力を消費したか。 */
    public static boolean tryPound() {
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;
        // Pounding needs the kine in the main hand; turning has no item check.
        if (player == null || !player.getMainHandItem().is(ModItems.KINE.get())) {
            return false;
        }
        final UsuBlockEntity usu = targetedUsu();
        if (usu == null || usu.getState() != UsuBlockEntity.State.RICE) {
            return false;
        }
        // Must run before lastPoundCycle is read, or a cycle number left over from another usu
        // could turn this hit into BAD.
        resetCyclesIfMoved(usu.getBlockPos());
        final double now = ClientClock.now();
        int cycle;
        Judgment judgment;

        // On an inactive usu the first pound starts the session as cycle 0 with START. Cycle 0 is
        // marked as pounded and the turn record is cleared, so a later pound whose nearest cycle
        // is still 0 counts as a double hit.
        if (!usu.isActive()) {
            cycle = 0;
            judgment = Judgment.START;
            lastPoundCycle = 0;
            lastTurnCycle = Integer.MIN_VALUE;
        } else {
            final Rhythm.Timeline timeline = usu.timeline();
            cycle = timeline.nearestPoundCycle(now);
            final double length = timeline.lengthOf(cycle);
            // The offset from the cycle's pound beat (position 0) is judged against that cycle's
            // length.
            judgment = Rhythm.judge(now - timeline.beatTime(cycle, 0), length);
            // With a hands partner, a BAD pound near the partner's turn beat (position 0.5 of the
            // nearest turn cycle) becomes BONK. For example, with the turn beat at 10.0 and now at
            // 10.05, any bonkWindow above 0.05 gives BONK.
            if (judgment == Judgment.BAD && usu.hasHandsPartner()) {
                final int turnCycle = timeline.nearestTurnCycle(now);
                final double turnBeat = timeline.beatTime(turnCycle, 0.5);
                if (Math.abs(now - turnBeat) < Rhythm.bonkWindow(timeline.lengthOf(turnCycle))) {
                    judgment = Judgment.BONK;
                }
            }
            // A repeat hit on the same cycle overrides every judgment, BONK included.
            if (cycle == lastPoundCycle) {
                judgment = Judgment.BAD;
            }
            lastPoundCycle = cycle;
        }

        // Action byte 0 means pound. The judgment travels as its ordinal, so the declaration order
        // of Judgment is part of what the server reads.
        PacketDistributor.sendToServer(new UsuActionPayload(usu.getBlockPos(), (byte) 0, cycle, (byte) judgment.ordinal()));

        // 見た目はローカルで即時に予測表示する。
        final int predictedCombo = judgment.keepsCombo() ? usu.getCombo() + 1 : 0;
        UsuEffects.pound(usu, judgment, predictedCombo, true);
        player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
        focus(usu.getBlockPos());
        return true;
    }

    /** 返す。戻り値は入力を消費したか。 */
    public static boolean tryTurn() {
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;
        if (player == null) {
            return false;
        }
        final UsuBlockEntity usu = targetedUsu();
        if (usu == null || usu.getState() != UsuBlockEntity.State.RICE || !usu.isActive()) {
            return false;
        }
        // With a rabbit partner the attack is cancelled, but nothing is sent, judged or shown.
        if (usu.getPartner() == UsuBlockEntity.Partner.RABBIT) {
            return true; // ウサギが相方のときは入力だけ消費する
        }
        resetCyclesIfMoved(usu.getBlockPos());
        final double now = ClientClock.now();
        final Rhythm.Timeline timeline = usu.timeline();
        final int cycle = timeline.nearestTurnCycle(now);
        // A turn is judged against position 0.5 of the nearest turn cycle, halfway between pound
        // beats.
        Judgment judgment = Rhythm.judge(now - timeline.beatTime(cycle, 0.5), timeline.lengthOf(cycle));
        if (cycle == lastTurnCycle) {
            judgment = Judgment.BAD;
        }
        lastTurnCycle = cycle;
        // Action byte 1 means turn.
        PacketDistributor.sendToServer(new UsuActionPayload(usu.getBlockPos(), (byte) 1, cycle, (byte) judgment.ordinal()));
        UsuEffects.turn(usu, judgment, true);
        player.swing(InteractionHand.OFF_HAND, SwingAnimation.DEFAULT, false);
        focus(usu.getBlockPos());
        return true;
    }

    private static void resetCyclesIfMoved(final BlockPos pos) {
        // lastPos is null on the first call, so equals fails and the counters reset. An immutable
        // copy is stored so a mutable position passed in cannot change it later.
        if (!pos.equals(lastPos)) {
            lastPos = pos.immutable();
            lastPoundCycle = Integer.MIN_VALUE;
            lastTurnCycle = Integer.MIN_VALUE;
        }
    }

    private static void focus(final BlockPos pos) {
        // MochitsukiInput is the only writer of the two public fields shown here, and it writes
        // them only here.
        MochitsukiInput.focusedUsu = pos.immutable();
        MochitsukiInput.focusTime = ClientClock.now();
    }
}
