/*
 * Runs a mochi-pounding mortar as a server-side rhythm game. Rice goes in through addRice, and
 * pounds and turns arrive through handlePound and handleTurn. serverTick advances the beat clock
 * and drives a rabbit partner, and collect hands out the result. Each judged beat is stored in a
 * four-slot ring keyed by cycle number, which finishCycle reads to retime the next cycle, break
 * the combo or end an idle session. Pounds feed score, combo and progress, and at 100 progress
 * complete grades the batch and moves to DONE. Changes go through markUpdated, which marks the
 * entity changed and pushes it to clients, while broadcastEvent sends one-off event packets to
 * players tracking the chunk.
 */
package com.melrodex.block.entity;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.MochiGrade;
import com.melrodex.mochitsuki.MochitsukiPartner;
import com.melrodex.mochitsuki.Rhythm;
import com.melrodex.network.Net;
import com.melrodex.network.UsuEventPayload;
import com.melrodex.platform.extensions.ILoadAwareBlockEntity;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.NbtCompat;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The mortar used for pounding mochi.
 *
 * <p>Steamed rice is added, then pounded on the beat of a rhythm while a partner (another player or
 * a rabbit) turns the rice between pounds. The first pound starts a session; two cycles without a
 * pound end it. Once progress reaches 100 the mochi is done and graded by accuracy.
 */
public class UsuBlockEntity extends BlockEntity implements ILoadAwareBlockEntity {

    /**
     * Cap on rice per batch; addRice refuses a fifth portion, and yield, experience and dropped
     * items all scale with the rice count.
     */
    public static final int MAX_RICE = 4;

    /**
     * Squared reach compared against distanceToSqr from the block centre, so pounds and turns from
     * farther than 6.5 blocks are ignored without taking a square root.
     */
    private static final double MAX_REACH_SQR = 6.5 * 6.5;

    /**
     * EMPTY holds nothing, RICE holds rice being pounded or waiting to be, DONE holds finished
     * mochi waiting for collect; the ordinal is what gets saved and synced.
     */
    public enum State {
        EMPTY, RICE, DONE;
    }

    /** Who turns the rice for the pounder. */
    public enum Partner {
        /**
         * Sent to clients by ordinal in the Session tag; handleTurn sets PLAYER and endSession
         * drops it, while only setRabbitPartner sets or clears RABBIT.
         */
        NONE, PLAYER, RABBIT;
    }

    // ---- persistent ----
    private State state = State.EMPTY;
    private int rice;
    /** Pounding progress 0..100. */
    private float progress;

    /**
     * Counts every judged pound, including late or repeated ones scored BAD, and serves as the
     * divisor for accuracy.
     */
    private int pounds;
    /** Sum of judgment scores; accuracy divides it by three points per pound. */
    private int scoreSum;
    /**
     * Number of PERFECT pounds in this batch, saved with the other counters.
     */
    private int perfects;
    /** Consecutive on-time pounds that kept the combo. */
    private int combo;
    /**
     * Highest combo reached in this batch; complete needs at least 18 for the grade bonus.
     */
    private int maxCombo;
    /**
     * Stays NAMI until complete picks the real grade; reset puts it back.
     */
    private MochiGrade grade = MochiGrade.NAMI;

    // ---- session timeline (synced to clients) ----
    private boolean active;
    /**
     * Number of the current beat cycle, counted from zero at the session's first pound; reported
     * cycles are judged against it.
     */
    private int cycleIndex;
    /**
     * Game time in ticks at which the current cycle began; finishCycle advances it by the finished
     * length, so every cycle boundary stays tied to the first pound.
     */
    private double cycleStart;
    /**
     * Length of the current cycle in ticks.
     */
    private float cycleLength = Rhythm.BASE;
    /**
     * Length already decided for the following cycle; finishCycle promotes it and stores a newly
     * decided value here, so a retiming takes effect one cycle later and the timeline exposes it
     * in advance.
     */
    private float nextCycleLength = Rhythm.BASE;
    /**
     * Consecutive finished cycles with no pound; reaching 2 ends the session.
     */
    private int idleCycles;
    /**
     * Player whose pound started the session; a turn from this player never makes them the turner.
     */
    @Nullable
    private UUID pounder;
    /**
     * Player turning for the pounder; cleared when a session ends or a rabbit takes over.
     */
    @Nullable
    private UUID turner;
    private Partner partner = Partner.NONE;
    /**
     * Entity id of the rabbit partner, or -1; validateRabbit looks the entity up by this id every
     * tick and drops the partner once the lookup fails.
     */
    private int partnerEntityId = -1;
    /**
     * Highest rhythm intensity seen at any pound in this batch; complete needs at least 0.95 for
     * the grade bonus.
     */
    private float peakIntensity;

    // ---- transient: this session's judged beats (4-slot ring, not saved) ----
    private final int[] ringCycle = { -1, -1, -1, -1 };
    /**
     * Judgment ordinal of the pound in each slot, or -1 for none; ringCycle holds the cycle owning
     * each slot, so cycle 6 lives in slot 2 only while ringCycle[2] is 6.
     */
    private final byte[] ringPound = new byte[4];
    /**
     * Judgment ordinal of the turn in each slot, or -1; a beat with a pound but no turn here
     * breaks the combo in finishCycle.
     */
    private final byte[] ringTurn = new byte[4];

    // ---- client-only state ----
    public double clientPoundTime = -1000.0;
    /**
     * Client-side event timestamps start at -1000 rather than zero, so an elapsed-time check
     * against them reads as long past until the first event.
     */
    public double clientTurnTime = -1000.0;
    public double clientCompleteTime = -1000.0;
    public double clientStickTime = -1000.0;

    public int clientTurnCount;
    public Judgment clientLastJudgment = Judgment.GOOD;
    /** Combo predicted locally, or -1 when there is none. */
    public int clientPredictedCombo = -1;
    public double clientPredictionTime = -1000.0;

    /** Every block entity currently loaded client-side — no world scan needed to reach the mochi. */
    public static final Set<UsuBlockEntity> CLIENT_LOADED =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Marks every pound and turn slot as unjudged; ringCycle starts at -1 in its initializer, so
     * no slot belongs to any cycle yet.
     */
    public UsuBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.USU.get(), pos, blockState);
        Arrays.fill(this.ringPound, (byte) -1);
        Arrays.fill(this.ringTurn, (byte) -1);
    }

    /**
     * Only client-side instances join CLIENT_LOADED; the set is weakly keyed, so an entry no
     * longer referenced elsewhere can disappear even without setRemoved.
     */
    @Override
    public void onLoad() {
        if (this.level != null && this.level.isClientSide()) {
            CLIENT_LOADED.add(this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        CLIENT_LOADED.remove(this); // chunk unloads / block breaks drop the stale mortar too
    }

    // ---------------------------------------------------------------- queries

    public State getState() { return this.state; }
    public int getRice() { return this.rice; }
    public float getProgress() { return this.progress; }
    public int getCombo() { return this.combo; }
    public MochiGrade getGrade() { return this.grade; }
    public boolean isActive() { return this.active; }
    public Partner getPartner() { return this.partner; }
    public int getPartnerEntityId() { return this.partnerEntityId; }

    @Nullable
    public UUID getPounder() { return this.pounder; }

    @Nullable
    public UUID getTurner() { return this.turner; }

    /** Current rhythm timeline. */
    public Rhythm.Timeline timeline() {
        // Builds a fresh snapshot on each call from the four synced fields, so a client copy of
        // this entity yields the same beat times as the server's.
        return new Rhythm.Timeline(this.cycleIndex, this.cycleStart, this.cycleLength, this.nextCycleLength);
    }

    /** Rhythm intensity, zero while no session is running. */
    public float currentIntensity() {
        // Derived from the current cycle length by Rhythm; applyPound samples it into
        // peakIntensity.
        return this.active ? Rhythm.intensity(this.cycleLength) : 0f;
    }

    /** Average pound score, 0..1. */
    public float getAccuracy() {
        // For example, 4 pounds with a score sum of 9 give 9 / 12 = 0.75; with no pounds it
        // returns 0 instead of dividing by zero.
        return this.pounds == 0 ? 0f : this.scoreSum / (3f * this.pounds);
    }

    /** Whether {@code player} is the one turning the rice. */
    public boolean playerTurns(UUID player) {
        // Checked in order: a rabbit partner excludes every player, a set turner matches only that
        // UUID, and otherwise the pounder counts, as does anyone when no pounder is known.
        if (this.partner == Partner.RABBIT) return false; // the rabbit turns
        if (this.turner != null) return this.turner.equals(player);
        // No turner yet: the pounder turns for themselves.
        return player.equals(this.pounder) || this.pounder == null;
    }

    /** Whether someone turns the rice for the pounder. */
    public boolean hasHandsPartner() {
        // True for a player or a rabbit turner; handlePound uses it to decide whether a reported
        // BONK can stand.
        return this.partner != Partner.NONE;
    }

    // ---------------------------------------------------------------- interactions

    /** Add one steamed rice to the mortar. @return whether it was accepted. */
    public boolean addRice(Player player, ItemStack stack) {
        // A finished batch must be collected first, and once progress is above zero or MAX_RICE is
        // reached no more rice joins; an EMPTY mortar always accepts and switches to RICE.
        if (this.state == State.DONE) return false;
        if (this.state == State.RICE && (this.progress > 0f || this.rice >= MAX_RICE)) return false;
        this.state = State.RICE;
        this.rice++;
        // Creative players keep their stack.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        this.level.playSound(null, this.worldPosition, ModSounds.USU_INSERT.get(), SoundSource.BLOCKS, 0.8f,
                0.9f + this.level.getRandom().nextFloat() * 0.2f);
        // Event 0 tells tracking clients rice went in; -1 means no player or entity is attached.
        broadcastEvent((byte) 0, Judgment.GOOD, -1);
        markUpdated();
        return true;
    }

    /** Collect the finished mochi, or the rice when collecting early. @return whether anything happened. */
    public boolean collect(Player player, boolean early) {
        if (this.state == State.DONE) {
            // MochiGrade.yield turns the rice count into the number of mochi for this grade.
            int yieldCount = this.grade.yield(this.rice);
            give(player, new ItemStack(ModItems.TSUKITATE_MOCHI.get(), yieldCount));
            if (this.grade == MochiGrade.GOKUJO) {
                ModAdvancements.grant(player, "gokujo");
            }
            if (this.level instanceof ServerLevel serverLevel) {
                // Experience grows with grade and rice: a grade with ordinal 2 and 4 rice gives 2
                // + 6 + 4 = 12 points, spawned half a block above the block centre.
                int xp = 2 + this.grade.ordinal() * 3 + this.rice;
                ExperienceOrb.award(serverLevel, Vec3.atCenterOf(this.worldPosition).add(0.0, 0.5, 0.0), xp);
            }
            this.level.playSound(null, this.worldPosition, ModSounds.MOCHI_STRETCH.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
            // Event 4 marks a collection and carries the collecting player's id.
            broadcastEvent((byte) 4, Judgment.GOOD, player.getId());
            // reset also ends the session and pushes the empty mortar to clients.
            reset();
            return true;
        }
        // Early collection has two outcomes: at 35 progress or more the rice comes out as
        // hangoroshi at two per rice, and before any progress the steamed rice comes back one for
        // one; in between, for example at 20 progress, nothing happens and false is returned.
        if (this.state == State.RICE && early) {
            if (this.progress >= 35f) {
                // Half-pounded rice comes out as hangoroshi.
                give(player, new ItemStack(ModItems.HANGOROSHI.get(), this.rice * 2));
                this.level.playSound(null, this.worldPosition, ModSounds.MOCHI_STRETCH.get(), SoundSource.BLOCKS, 0.8f, 1.3f);
                broadcastEvent((byte) 4, Judgment.BAD, player.getId());
                reset();
                return true;
            }
            if (this.progress <= 0f) {
                give(player, new ItemStack(ModItems.STEAMED_MOCHIGOME.get(), this.rice));
                reset();
                return true;
            }
        }
        return false;
    }

    /**
     * Whatever the inventory cannot take is dropped by the player.
     */
    private void give(Player player, ItemStack stack) {
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }

    /**
     * Clears the whole batch back to EMPTY; pounder and a rabbit partner stay in place, since
     * endSession only drops a player partner.
     */
    private void reset() {
        this.state = State.EMPTY;
        this.rice = 0;
        this.progress = 0f;
        this.pounds = 0;
        this.scoreSum = 0;
        this.perfects = 0;
        this.combo = 0;
        this.maxCombo = 0;
        this.grade = MochiGrade.NAMI;
        this.peakIntensity = 0f;
        endSession();
        markUpdated();
    }

    /**
     * Stops the clock and clears the beat ring but keeps the batch counters, so an idle timeout
     * leaves rice and progress for the next session; cycleStart is left alone because startSession
     * sets it again.
     */
    private void endSession() {
        this.active = false;
        this.cycleIndex = 0;
        this.cycleLength = Rhythm.BASE;
        this.nextCycleLength = Rhythm.BASE;
        this.idleCycles = 0;
        this.turner = null;
        if (this.partner == Partner.PLAYER) {
            this.partner = Partner.NONE;
        }
        // With every owner at -1, slotFor matches no stale beat once a new session starts again at
        // cycle 0.
        Arrays.fill(this.ringCycle, -1);
    }

    // ---------------------------------------------------------------- rabbit partner

    /** Sets or clears the rabbit that turns the rice for the pounder. */
    public void setRabbitPartner(@Nullable Entity rabbit) {
        // Clearing only acts while a rabbit is the partner; the partner then falls back to PLAYER
        // if a turner UUID is still set, otherwise to NONE.
        if (rabbit == null) {
            if (this.partner == Partner.RABBIT) {
                this.partner = this.turner != null ? Partner.PLAYER : Partner.NONE;
                this.partnerEntityId = -1;
                markUpdated();
            }
            return;
        }
        this.partner = Partner.RABBIT;
        this.partnerEntityId = rabbit.getId();
        this.turner = null; // the turner slot now belongs to the rabbit
        markUpdated();
    }

    // ---------------------------------------------------------------- rhythm: pounding

    /**
     * A pestle landed. Reach and the reported cycle are checked against the server's timeline.
     */
    public void handlePound(ServerPlayer player, int cycle, Judgment reported) {
        // Pounds only count while rice is in and the player is within reach; a DONE or EMPTY
        // mortar ignores them.
        if (this.state != State.RICE) return;
        if (player.distanceToSqr(Vec3.atCenterOf(this.worldPosition)) > MAX_REACH_SQR) return;

        double now = this.level.getGameTime();
        Judgment judgment;
        // A negative cycle from the client claims no beat, so the pound is not on time and adds no
        // progress or combo.
        boolean onTime = cycle >= 0;

        // Three checks run in order: no session yet, cycle outside the window, beat already
        // pounded; only a pound passing all of them uses the client's reported judgment.
        if (!this.active) {
            startSession(player, now);
            // The first pound sets the clock — its timing is taken as read.
            judgment = Judgment.START;
            recordPound(0, judgment);
        } else if (cycle < this.cycleIndex - 1 || cycle > this.cycleIndex + 1) {
            // Outside the accepted window: judged bad and not counted.
            judgment = Judgment.BAD;
            cycle = -1;
            onTime = false;
        } else if (slotFor(cycle) >= 0 && this.ringPound[slotFor(cycle)] >= 0) {
            // A second pound on an already judged beat is judged bad and not counted.
            judgment = Judgment.BAD;
            cycle = -1;
            onTime = false;
        } else {
            // The client's timing judgment is taken as reported except in two cases: BONK without
            // any turner becomes BAD, and START after the first pound becomes GOOD.
            judgment = switch (reported) {
                case PERFECT, GOOD, BAD -> reported;
                case BONK -> hasHandsPartner() ? Judgment.BONK : Judgment.BAD; // no partner, no bonk
                case START -> Judgment.GOOD;
            };
            recordPound(cycle, judgment);
        }

        // Keeps the existing pounder; later pounds by other players do not take over the role.
        if (this.pounder == null) {
            this.pounder = player.getUUID();
        }
        applyPound(player, judgment, onTime);
    }

    /**
     * Anchors cycle 0 at the current tick and resets the tempo to Rhythm.BASE; a rabbit partner is
     * kept across sessions but a player turner is not.
     */
    private void startSession(ServerPlayer player, double now) {
        this.active = true;
        this.cycleIndex = 0;
        this.cycleStart = now;
        this.cycleLength = Rhythm.BASE;
        this.nextCycleLength = Rhythm.BASE;
        this.idleCycles = 0;
        this.pounder = player.getUUID();
        Arrays.fill(this.ringCycle, -1);
        // A new session drops the previous player turner.
        if (this.partner == Partner.PLAYER) {
            this.partner = Partner.NONE;
            this.turner = null;
        }
    }

    /**
     * Every pound adds to pounds and scoreSum, including BAD pounds outside the window, so stray
     * pounds lower accuracy.
     */
    private void applyPound(ServerPlayer player, Judgment judgment, boolean onTime) {
        this.pounds++;
        this.scoreSum += judgment.score;
        if (judgment == Judgment.PERFECT) this.perfects++;
        // Only on-time pounds build the combo and the progress.
        if (onTime && judgment.keepsCombo()) {
            this.combo++;
            this.maxCombo = Math.max(this.maxCombo, this.combo);
        } else {
            this.combo = 0;
        }
        // Progress is capped at 100, which is also the completion threshold checked below.
        if (onTime) {
            this.progress = Math.min(100f, this.progress + judgment.progress);
        }
        this.peakIntensity = Math.max(this.peakIntensity, currentIntensity());

        if (judgment == Judgment.BONK) {
            onBonk(player);
        }

        player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
        // Event 1 is the pound event; it carries the final judgment and, through broadcastEvent,
        // the combo after this pound.
        broadcastEvent((byte) 1, judgment, player.getId());

        // Completion runs after the pound is broadcast, so clients receive the pound event before
        // the completion event.
        if (this.progress >= 100f) {
            complete();
        }
        markUpdated();
    }

    /** The pestle hit the turner: a player turner takes damage, a rabbit reacts. */
    private void onBonk(ServerPlayer pounderPlayer) {
        // A pounder who is also the turner takes no damage; a rabbit is only notified if the
        // entity still implements MochitsukiPartner.
        if (this.partner == Partner.PLAYER && this.turner != null) {
            Player turnerPlayer = this.level.getPlayerByUUID(this.turner);
            if (turnerPlayer != null && turnerPlayer != pounderPlayer) {
                turnerPlayer.hurt(this.level.damageSources().playerAttack(pounderPlayer), 1.0f);
            }
        } else if (this.partner == Partner.RABBIT && this.partnerEntityId >= 0) {
            Entity rabbit = this.level.getEntity(this.partnerEntityId);
            if (rabbit instanceof MochitsukiPartner p) p.onBonked(this);
        }
        this.level.playSound(null, this.worldPosition, ModSounds.USU_BONK.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    // ---------------------------------------------------------------- rhythm: turning

    /**
     * A turner turned the rice. Only one turn per beat counts, and a bad turn breaks the combo.
     */
    public void handleTurn(ServerPlayer player, int cycle, Judgment reported) {
        // Turns need rice in the mortar, a running session and the player within reach.
        if (this.state != State.RICE || !this.active) return;
        if (player.distanceToSqr(Vec3.atCenterOf(this.worldPosition)) > MAX_REACH_SQR) return;

        UUID id = player.getUUID();
        if (this.partner == Partner.RABBIT) return; // the rabbit holds the turner side
        // Any other player who turns becomes the turner and sets the partner to PLAYER, even when
        // the turn then falls outside the window; the pounder turning for themselves changes
        // neither.
        if (!id.equals(this.pounder) && (this.turner == null || !this.turner.equals(id))) {
            this.turner = id;
            this.partner = Partner.PLAYER;
        }
        // Same window as pounds: with cycleIndex 4, cycles 3, 4 and 5 are accepted.
        if (cycle < this.cycleIndex - 1 || cycle > this.cycleIndex + 1) return;

        int slot = slotFor(cycle);
        // A beat not yet in the ring is claimed here, overwriting the older cycle in the same
        // slot; for example cycle 7 takes slot 3 from cycle 3.
        if (slot < 0) slot = claimSlot(cycle);
        if (this.ringTurn[slot] >= 0) return; // one turn per beat

        // Turns can only be PERFECT, GOOD or BAD, and any other report counts as BAD; turns can
        // reset the combo but never add score or progress.
        Judgment judgment = switch (reported) {
            case PERFECT, GOOD -> reported;
            default -> Judgment.BAD;
        };
        this.ringTurn[slot] = (byte) judgment.ordinal();
        if (!judgment.keepsCombo()) {
            this.combo = 0;
        }
        player.swing(InteractionHand.OFF_HAND, SwingAnimation.DEFAULT, false);
        broadcastEvent((byte) 2, judgment, player.getId());
        markUpdated();
    }

    /** The rabbit's turn, always perfect. */
    private void partnerTurn(int cycle) {
        // Same slot handling as handleTurn, but the turn is recorded as PERFECT, the server plays
        // the turn sound, and the event carries the rabbit's entity id.
        int slot = slotFor(cycle);
        if (slot < 0) slot = claimSlot(cycle);
        if (this.ringTurn[slot] >= 0) return;
        this.ringTurn[slot] = (byte) Judgment.PERFECT.ordinal();
        this.level.playSound(null, this.worldPosition, ModSounds.USU_TURN.get(), SoundSource.BLOCKS, 0.7f,
                1.15f + this.level.getRandom().nextFloat() * 0.1f);
        broadcastEvent((byte) 2, Judgment.PERFECT, this.partnerEntityId);
    }

    // ---------------------------------------------------------------- completion

    private void complete() {
        this.state = State.DONE;
        // MochiGrade.fromAccuracy maps the average pound score to the base grade.
        float accuracy = getAccuracy();
        this.grade = MochiGrade.fromAccuracy(accuracy);
        // Sustained top intensity with a long combo raises the grade one step.
        if (this.grade != MochiGrade.GOKUJO && this.peakIntensity >= 0.95f && this.maxCombo >= 18) {
            // Both conditions are needed: peak intensity 0.97 with a max combo of 18 lifts the
            // grade one ordinal, while a combo of 17 does not.
            this.grade = MochiGrade.byId(this.grade.ordinal() + 1);
        }
        // Ending the session stops serverTick from finishing further cycles on the finished batch.
        endSession();
        this.level.playSound(null, this.worldPosition, ModSounds.USU_COMPLETE.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        // Event 3 carries the grade ordinal as its extra value.
        broadcastEvent((byte) 3, Judgment.PERFECT, grade.ordinal());
        markUpdated();
    }

    // ---------------------------------------------------------------- ticking

    public static void serverTick(Level level, BlockPos pos, BlockState blockState, UsuBlockEntity usu) {
        // Only a running session needs the clock or the rabbit, so idle mortars return at once.
        if (!usu.active) return;
        double now = level.getGameTime();

        // The rabbit turns half a beat after each pound.
        if (usu.partner == Partner.RABBIT) {
            usu.validateRabbit();
            if (usu.partner == Partner.RABBIT) {
                // Checks the current and next cycle, since a pound may land on cycleIndex + 1
                // before the current cycle finishes; a turn happens once the tick reaches the
                // timeline's 0.5 beat point of a cycle that has a pound.
                for (int c = usu.cycleIndex; c <= usu.cycleIndex + 1; c++) {
                    if (now >= usu.timeline().beatTime(c, 0.5) && usu.cyclePounded(c)) {
                        usu.partnerTurn(c);
                    }
                }
            }
        }

        // Cycles end on their own, at most eight per tick.
        int guard = 0;
        // A cycle finishes half a cycle after its nominal end, leaving room for late pounds: with
        // cycleStart 100 and length 20 it finishes at tick 130 and the next cycle starts at 120.
        // The guard caps catch-up after a long pause at eight cycles per tick.
        while (usu.active && now >= usu.cycleStart + usu.cycleLength * 1.5
                && guard++ < 8) {
            usu.finishCycle();
        }
    }

    /** Drops the rabbit partner once it is gone, dead or no longer partnered with this mortar. */
    private void validateRabbit() {
        // A missing id, a missing or dead entity, or one partnered with another position clears
        // the rabbit partner.
        Entity entity = this.partnerEntityId >= 0
                ? this.level.getEntity(this.partnerEntityId) : null;
        if (!(entity instanceof MochitsukiPartner p)
                || !entity.isAlive() || !p.isPartnerOf(this.worldPosition)) {
            setRabbitPartner(null);
        }
    }

    /**
     * True only while the ring still holds this cycle and a pound was recorded for it.
     */
    private boolean cyclePounded(int cycle) {
        int slot = slotFor(cycle);
        return slot >= 0 && this.ringPound[slot] >= 0;
    }

    /**
     * Settles the current cycle from its ring slot: a missing pound counts toward the idle limit
     * and slows the tempo, while a pound retimes through Rhythm.nextCycle and checks that a turn
     * came with it.
     */
    private void finishCycle() {
        int slot = slotFor(this.cycleIndex);
        byte pound = slot >= 0 ? this.ringPound[slot] : -1;
        byte turn = slot >= 0 ? this.ringTurn[slot] : -1;
        float decided;

        if (pound < 0) {
            // No pound this cycle; two idle cycles in a row end the session.
            this.idleCycles++;
            // The first idle cycle only stretches the next length by 12 percent, for example from
            // 20 ticks to 22.4, capped at Rhythm.MAX; the second in a row clears the combo, ends
            // the session and sends event 6.
            if (this.idleCycles >= 2) {
                this.combo = 0;
                endSession();
                broadcastEvent((byte) 6, Judgment.BAD, -1);
                markUpdated();
                return;
            }
            // Slow the rhythm down.
            decided = Math.min(Rhythm.MAX, this.nextCycleLength * 1.12f);
        } else {
            this.idleCycles = 0;
            // The pound's judgment ordinal from the ring decides the tempo change.
            decided = Rhythm.nextCycle(this.nextCycleLength, Judgment.byId(pound));
            // A pound without a turn breaks the combo, except in the first cycle.
            if (turn < 0 && this.cycleIndex > 0) {
                this.combo = 0;
                // Event 5 tells clients the combo was lost to a missing turn.
                broadcastEvent((byte) 5, Judgment.BAD, -1);
            }
        }

        // Freeing the slot lets cycle cycleIndex + 4 claim it later.
        if (slot >= 0) this.ringCycle[slot] = -1;
        // cycleStart moves by the length just ended, then the lengths shift: the pending length
        // becomes current and the newly decided one waits a cycle.
        this.cycleStart += this.cycleLength;
        this.cycleIndex++;
        this.cycleLength = this.nextCycleLength;
        this.nextCycleLength = decided;
        markUpdated();
    }

    // ---------------------------------------------------------------- judgment ring

    private int slotFor(int cycle) {
        // The cycle number modulo four picks the slot (6 & 3 = 2); the slot only counts if
        // ringCycle still records this cycle, otherwise -1.
        if (cycle < 0) return -1;
        int slot = cycle & 3;
        return this.ringCycle[slot] == cycle ? slot : -1;
    }

    /**
     * Takes over the slot for this cycle and wipes any pound or turn left by its previous owner.
     */
    private int claimSlot(int cycle) {
        int slot = cycle & 3;
        this.ringCycle[slot] = cycle;
        this.ringPound[slot] = -1;
        this.ringTurn[slot] = -1;
        return slot;
    }

    /**
     * Overwrites any earlier pound for the cycle; handlePound checks for one first, except on the
     * session's first pound.
     */
    private void recordPound(int cycle, Judgment judgment) {
        int slot = slotFor(cycle);
        if (slot < 0) slot = claimSlot(cycle);
        this.ringPound[slot] = (byte) judgment.ordinal();
    }

    // ---------------------------------------------------------------- networking

    private void broadcastEvent(byte event, Judgment judgment, int extra) {
        // Only the server sends events, to players tracking this chunk; the combo in the payload
        // is the value after the change that triggered the event.
        if (this.level instanceof ServerLevel serverLevel) {
            Net.trackingChunk(serverLevel, ChunkPos.containing(this.worldPosition),
                    new UsuEventPayload(this.worldPosition, event, (byte) judgment.ordinal(), (short) this.combo, extra));
        }
    }

    private void markUpdated() {
        // setChanged marks the entity for saving, and sendBlockUpdated makes the server send
        // getUpdatePacket, built from getUpdateTag with the session state, to clients.
        setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Saved data and the client update tag share this reader; NbtCompat converts the
        // ValueInput to a CompoundTag.
        loadLegacy(NbtCompat.read(input), input.lookup());
    }

    private void loadLegacy(CompoundTag tag, HolderLookup.Provider registries) {
        // Stored ordinals are clamped to the last State, so a larger value reads as DONE instead
        // of failing.
        this.state = State.values()[Math.min(tag.getByteOr("State", (byte) 0), State.values().length - 1)];
        this.rice = tag.getIntOr("Rice", 0);
        this.progress = tag.getFloatOr("Progress", 0f);
        this.pounds = tag.getIntOr("Pounds", 0);
        this.scoreSum = tag.getIntOr("Score", 0);
        this.perfects = tag.getIntOr("Perfects", 0);
        this.combo = tag.getIntOr("Combo", 0);
        this.maxCombo = tag.getIntOr("MaxCombo", 0);
        this.grade = MochiGrade.byId(tag.getByteOr("Grade", (byte) 0));
        // Only the client update tag has a Session entry, because saveLegacy writes none, so
        // loading saved data leaves the session fields untouched.
        if (tag.contains("Session")) {
            CompoundTag s = tag.getCompoundOrEmpty("Session");
            this.active = s.getBooleanOr("Active", false);
            this.cycleIndex = s.getIntOr("Index", 0); this.cycleStart = s.getDoubleOr("Start", 0.0); this.cycleLength = s.getFloatOr("Length", 0f);
            this.nextCycleLength = s.getFloatOr("Next", 0f);
            this.partner = Partner.values()[Math.min(s.getByteOr("Partner", (byte) 0), Partner.values().length - 1)];
            this.partnerEntityId = s.getIntOr("PartnerId", 0);
            // An absent UUID becomes null, which clears a pounder or turner the client held
            // before.
            this.pounder = s.read("Pounder", UUIDUtil.CODEC).isPresent() ? s.read("Pounder", UUIDUtil.CODEC).orElse(null) : null; this.turner = s.read("Turner", UUIDUtil.CODEC).isPresent() ? s.read("Turner", UUIDUtil.CODEC).orElse(null) : null;
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The fields go into a CompoundTag and reach the output through NbtCompat, mirroring
        // loadAdditional.
        CompoundTag tag = new CompoundTag();
        saveLegacy(tag, NbtCompat.registries(this.level));
        NbtCompat.write(output, tag);
    }

    /**
     * Only batch state is persisted; the session, partner and beat ring are not written.
     */
    private void saveLegacy(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putByte("State", (byte) this.state.ordinal());
        tag.putInt("Rice", this.rice);
        tag.putFloat("Progress", this.progress);
        tag.putInt("Pounds", this.pounds);
        tag.putInt("Score", this.scoreSum);
        tag.putInt("Perfects", this.perfects);
        tag.putInt("Combo", this.combo);
        tag.putInt("MaxCombo", this.maxCombo);
        tag.putByte("Grade", (byte) this.grade.ordinal());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly yields the persisted fields, and the session fields are added on top so
        // clients can rebuild the timeline.
        CompoundTag tag = saveCustomOnly(registries);
        // Session state is only sent to clients, nested under its own tag.
        CompoundTag s = new CompoundTag();
        s.putBoolean("Active", this.active);
        s.putInt("Index", this.cycleIndex);
        s.putDouble("Start", this.cycleStart);
        s.putFloat("Length", this.cycleLength);
        s.putFloat("Next", this.nextCycleLength);
        s.putByte("Partner", (byte) this.partner.ordinal());
        s.putInt("PartnerId", this.partnerEntityId);
        if (this.pounder != null) s.store("Pounder", UUIDUtil.CODEC, this.pounder);
        if (this.turner != null) s.store("Turner", UUIDUtil.CODEC, this.turner);
        tag.put("Session", s);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's data comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Drops the mortar's contents when it is removed. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Outcomes mirror collect: at 35 progress or more the rice drops as hangoroshi, below that
        // (including between 0 and 35) as steamed rice, and finished mochi drops at the grade's
        // yield without experience.
        super.preRemoveSideEffects(pos, state);
        int rice = getRice();
        if (rice <= 0 || this.level == null) return;
        ItemStack stack = switch (getState()) {
            case EMPTY -> ItemStack.EMPTY;
            case RICE -> getProgress() >= 35f
                    ? new ItemStack(ModItems.HANGOROSHI.get(), rice * 2)
                    : new ItemStack(ModItems.STEAMED_MOCHIGOME.get(), rice);
            case DONE -> new ItemStack(ModItems.TSUKITATE_MOCHI.get(), getGrade().yield(rice));
        };
        // Dropped over the block centre, 0.8 above its base.
        Containers.dropItemStack(this.level, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, stack);
    }
}
