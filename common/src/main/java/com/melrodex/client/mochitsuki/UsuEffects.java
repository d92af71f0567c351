/*
 * Client-side effects for the usu: sounds, particles and pop text, all placed relative to the
 * mochi surface from mochiTop and pushed sideways on screen by beside(). pound, turn, complete and
 * stick also write timestamps, the last judgment, the turn count or the predicted combo onto the
 * UsuBlockEntity's client fields. MochitsukiInput calls pound and turn with local set to true for
 * an instant prediction of the player's own input. pound shows a different amount and kind of
 * effect for each Judgment, and complete scales its sparkle count with the grade.
 */
package com.melrodex.client.mochitsuki;

import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fx.PopTextManager;
import com.melrodex.client.fx.StretchEffects;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.MochiGrade;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/** 臼まわりのクライアント演出 (音・パーティクル・ポップテキスト)。 */
public final class UsuEffects {
    private UsuEffects() {
    }

    // --- 座標と向き ------------------------------------------------------

    /** 臼の中の餅の上面中央。 */
    public static Vec3 mochiTop(final BlockPos pos) {
        // For a block at (10, 64, -3) this gives (10.5, 64.86, -2.5): centred horizontally, 0.86
        // above the block base.
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.86, pos.getZ() + 0.5);
    }

    /** 視線と直交する横方向にずらした位置。 */
    public static Vec3 beside(final Vec3 at, final float side, final float distance) {
        // Uses only the horizontal part of the camera's left vector, so the offset stays level.
        // Negating it makes a positive side move to the right of the view and a negative side to
        // the left.
        final Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
        final Vector3fc left = camera.leftVector();
        return at.add(-left.x() * side * distance, 0.0, -left.z() * side * distance);
    }

    // --- 演出 ----------------------------------------------------------

    /** 搗いたときの音・パーティクル・文字。
     *  {@code local} は自分の入力による予測表示のとき true。 */
    public static void pound(final UsuBlockEntity usu, final Judgment judgment, final int combo, final boolean local) {
        final Level level = usu.getLevel();
        if (level == null) {
            return;
        }
        final BlockPos pos = usu.getBlockPos();
        final RandomSource random = level.getRandom();
        final double now = ClientClock.now();
        // Written even when the pound is a local prediction, so these fields always reflect the
        // latest pound shown.
        usu.clientPoundTime = now;
        usu.clientLastJudgment = judgment;
        final float intensity = usu.currentIntensity();
        final Vec3 top = mochiTop(pos);

        final SoundEvent sound = judgment == Judgment.PERFECT ? ModSounds.USU_POUND_PERFECT.get() : ModSounds.USU_POUND.get();
        // A random spread of 0.92 to 1.04, plus intensity × 0.12, so harder pounding sounds
        // higher.
        final float pitch = 0.92f + random.nextFloat() * 0.12f + intensity * 0.12f;
        final float volume = judgment == Judgment.BAD ? 0.7f : 1.0f;
        level.playLocalSound(top.x, top.y, top.z, sound, SoundSource.BLOCKS, volume, pitch, false);

        // PERFECT gives 12 bits, GOOD and START give 7, and BAD and BONK give 3.
        final int count = switch (judgment) {
            case PERFECT -> 12; case GOOD, START -> 7; default -> 3;
        };
        for (int i = 0; i < count; i++) {
            final double angle = random.nextDouble() * Math.PI * 2;
            final double speed = 0.08 + random.nextDouble() * 0.12;
            level.addParticle(ModParticles.MOCHI_BIT.get(),
                    top.x + Math.cos(angle) * 0.12, top.y, top.z + Math.sin(angle) * 0.12,
                    Math.cos(angle) * speed, 0.15 + random.nextDouble() * 0.15, Math.sin(angle) * speed);
        }
        // BAD and BONK get neither the impact ring nor steam.
        if (judgment != Judgment.BAD && judgment != Judgment.BONK) {
            // The first speed argument carries 1 for PERFECT and 0 otherwise; complete() passes 2
            // in the same slot.
            level.addParticle(ModParticles.IMPACT_RING.get(), top.x, top.y - 0.06, top.z,
                    judgment == Judgment.PERFECT ? 1 : 0, 0, 0);
            // 湯気の数は強さに応じて増える。
            for (int s = 0; s < 2 + (int) (intensity * 3); s++) {
                level.addParticle(ModParticles.STEAM_PUFF.get(),
                        top.x + (random.nextDouble() - 0.5) * 0.4, top.y + 0.05, top.z + (random.nextDouble() - 0.5) * 0.4,
                        0, 0.03 + random.nextDouble() * 0.02, 0);
            }
        }
        if (judgment == Judgment.PERFECT) {
            // The sparks are spaced evenly around a circle, each with up to 0.3 rad of jitter; an
            // intensity of 0.5 gives 6 + 5 = 11.
            final int sparkCount = 6 + (int) (intensity * 10);
            for (int i = 0; i < sparkCount; i++) {
                final double angle = Math.PI * 2 * i / sparkCount + random.nextDouble() * 0.3;
                level.addParticle(ModParticles.GOLD_SPARKLE.get(),
                        top.x + Math.cos(angle) * 0.35, top.y + 0.1, top.z + Math.sin(angle) * 0.35,
                        Math.cos(angle) * 0.06, 0.05 + random.nextDouble() * 0.05, Math.sin(angle) * 0.06);
            }
        }

        // オノマトペ。左右はコンボの偶奇で交互に振る。
        final String word = switch (judgment) {
            case PERFECT, GOOD, START -> "pettan";
            case BAD -> "pecha";
            case BONK -> "gotsun";
        };
        final int wordColor = judgment == Judgment.BONK ? KOHAKU_RED : MOCHI_WHITE; // ボンクは赤
        final int wordOutline = judgment == Judgment.BONK ? 0x3A0000
                : judgment == Judgment.PERFECT ? 0xB0262E : 0x4A3A30;
        // Combo parity alternates the side; a broken combo arrives as 0 and so always lands at +1.
        final float side = combo % 2 == 0 ? 1f : -1f;
        // BONK は長めに表示する。
        PopTextManager.add(beside(top.add(0, 0.32, 0), side, 0.62f), Component.translatable("mochitsuki.melrodex.sfx." + word),
                wordColor, wordOutline, 0.85f + intensity * 0.3f, judgment == Judgment.BONK ? 24 : 12, 0.35f, 0);

        // 判定ラベルはオノマトペより高く置く。
        if (judgment == Judgment.PERFECT || judgment == Judgment.BAD || judgment == Judgment.BONK) {
            PopTextManager.add(beside(top.add(0, 0.62, 0), side, 0.62f), Component.translatable(judgment.translationKey()),
                    judgment.color, judgment == Judgment.PERFECT ? 0x5A3A00 : 0x202020, 0.5f, 14, 0.3f, 0);
        }
        // Fires on 10, 20, 30 and so on, only when the judgment keeps the combo, and adds an extra
        // don at pitch 1.2.
        if (combo > 0 && combo % 10 == 0 && judgment.keepsCombo()) {
            PopTextManager.add(top.add(0, 0.95, 0), Component.translatable("mochitsuki.melrodex.combo_milestone", combo),
                    GOLD, 0x6A1A00, 1.0f, 30, 0.4f, 0);
            level.playLocalSound(top.x, top.y, top.z, ModSounds.TAIKO_DON.get(), SoundSource.BLOCKS, 1.0f, 1.2f, false);
        }

        // Only the player's own input records a prediction; other calls leave these fields as they
        // are.
        if (local) {
            // 予測したコンボ値とその時刻を記録する。
            usu.clientPredictedCombo = judgment.keepsCombo() ? combo : 0;
            usu.clientPredictionTime = now;
        }
    }

    /** 返したときの音・パーティクル・文字。 */
    public static void turn(final UsuBlockEntity usu, final Judgment judgment, final boolean local) {
        final Level level = usu.getLevel();
        if (level == null) {
            return;
        }
        final RandomSource random = level.getRandom();
        usu.clientTurnTime = ClientClock.now();
        // Incremented before its parity is read below, so odd counts go to the right (+1) and even
        // counts to the left (-1).
        usu.clientTurnCount++;
        final Vec3 top = mochiTop(usu.getBlockPos());

        // ウサギが相方のときは自分の入力でのみ鳴らす。
        if (local || usu.getPartner() != UsuBlockEntity.Partner.RABBIT) {
            level.playLocalSound(top.x, top.y, top.z, ModSounds.USU_TURN.get(), SoundSource.BLOCKS, 0.8f, 0.95f + random.nextFloat() * 0.15f, false);
        }
        for (int i = 0; i < 6; i++) {
            level.addParticle(ModParticles.TEMIZU.get(),
                    top.x + (random.nextDouble() - 0.5) * 0.3, top.y + 0.05, top.z + (random.nextDouble() - 0.5) * 0.3,
                    (random.nextDouble() - 0.5) * 0.12, 0.12 + random.nextDouble() * 0.08, (random.nextDouble() - 0.5) * 0.12);
        }
        // A combo-keeping judgment shows hai in light blue, and any other shows otto in grey.
        final String key = judgment.keepsCombo() ? "mochitsuki.melrodex.sfx.hai" : "mochitsuki.melrodex.sfx.otto";
        PopTextManager.add(beside(top.add(0, 0.2, 0), usu.clientTurnCount % 2 == 0 ? -1 : 1, 0.55f),
                Component.translatable(key), judgment.keepsCombo() ? 0xBFE8FF : 0x9AA3B5, 0x183048, 0.6f, 10, 0.25f, 0);
    }

    /** 餅つき完了の演出。 */
    public static void complete(final UsuBlockEntity usu, final MochiGrade grade) {
        final Level level = usu.getLevel();
        if (level == null) {
            return;
        }
        final RandomSource random = level.getRandom();
        usu.clientCompleteTime = ClientClock.now();
        final Vec3 top = mochiTop(usu.getBlockPos());

        // 近くに残っているポップテキストを消す。
        PopTextManager.clearNear(top, 2.5);

        // Ordinal 0 gives 16 sparkles, and each step up in ordinal adds 10; ordinal 3 gives 46.
        final int sparkCount = 16 + grade.ordinal() * 10;
        for (int i = 0; i < sparkCount; i++) {
            final double angle = random.nextDouble() * Math.PI * 2;
            final double speed = 0.05 + random.nextDouble() * 0.12;
            level.addParticle(ModParticles.GOLD_SPARKLE.get(), top.x, top.y + 0.1, top.z,
                    Math.cos(angle) * speed, 0.1 + random.nextDouble() * 0.15, Math.sin(angle) * speed);
        }
        for (int i = 0; i < 10; i++) {
            level.addParticle(ModParticles.STEAM_PUFF.get(), top.x + (random.nextDouble() - 0.5) * 0.5, top.y, top.z + (random.nextDouble() - 0.5) * 0.5,
                    0, 0.05 + random.nextDouble() * 0.04, 0);
        }
        // Passes 2 in the ring's first speed argument, where pound passes 0 or 1.
        level.addParticle(ModParticles.IMPACT_RING.get(), top.x, top.y - 0.04, top.z, 2, 0, 0);
        PopTextManager.add(top.add(0, 0.55, 0), Component.translatable("mochitsuki.melrodex.done"), GOLD, 0x7A1010, 0.95f, 50, 0.3f, 0);
        PopTextManager.add(top.add(0, 0.8, 0), Component.translatable(grade.translationKey()), gradeColor(grade), 0x202020, 0.65f, 50, 0.3f, 0);
    }

    /** 階級ごとの文字色。 */
    public static int gradeColor(final MochiGrade grade) {
        // The switch has no default, so a new MochiGrade constant will not compile until it is
        // given a colour.
        return switch (grade) {
            case NAMI -> 0xC8C8C8;
            case JO -> 0xFFFFFF;
            case TOKUJO -> 0x7FE3FF;
            case GOKUJO -> GOLD;
        };
    }

    // --- 搓餅 --------------------------------------------------------

    /** 餅を取り出したときの伸びる演出。 */
    public static void collect(final UsuBlockEntity usu, final int actorId, final boolean hangoroshi) {
        final Vec3 top = mochiTop(usu.getBlockPos());
        // Runs even with no level; only the pop text below depends on one. hangoroshi selects 0.1
        // instead of 0.15 as the third argument.
        StretchEffects.pull(top.add(0, -0.08, 0), actorId, hangoroshi ? 0.1f : 0.15f);
        final Level level = usu.getLevel();
        if (level != null) {
            PopTextManager.add(beside(top.add(0, 0.4, 0), 1.0f, 0.5f),
                    Component.translatable("mochitsuki.melrodex.sfx.biyon"), MOCHI_WHITE, 0x4A3A30, 0.8f, 18, 0.35f, 0);
        }
    }

    /** 餅がくっついたときの表示。 */
    public static void stick(final UsuBlockEntity usu) {
        // Needs no level, so unlike the other effects it always records the time.
        usu.clientStickTime = ClientClock.now();
        final Vec3 top = mochiTop(usu.getBlockPos());
        PopTextManager.add(top.add(0, 0.6, 0), Component.translatable("mochitsuki.melrodex.stuck"), KOHAKU_RED, 0x300000, 0.7f, 20, 0.3f, 0);
    }

    /** 臼に入れたときの湯気。 */
    public static void insert(final UsuBlockEntity usu) {
        final Level level = usu.getLevel();
        if (level == null) {
            return;
        }
        final RandomSource random = level.getRandom();
        final Vec3 top = mochiTop(usu.getBlockPos());
        for (int i = 0; i < 6; i++) {
            level.addParticle(ModParticles.STEAM_PUFF.get(),
                    top.x + (random.nextDouble() - 0.5) * 0.4, top.y, top.z + (random.nextDouble() - 0.5) * 0.4,
                    0, 0.04 + random.nextDouble() * 0.03, 0);
        }
    }

    /** 指定のエンティティがローカルプレイヤーか。 */
    public static boolean isLocalActor(final int entityId) {
        final Minecraft mc = Minecraft.getInstance();
        // Matches by entity id; with no local player it returns false.
        return mc.player != null && mc.player.getId() == entityId;
    }

    /** 演出で使う色。 */
    public static final int KOHAKU_RED = 0xE8404A;
    public static final int GOLD = 0xFFD54A;
    public static final int MOCHI_WHITE = 0xFFFDF4;
}
