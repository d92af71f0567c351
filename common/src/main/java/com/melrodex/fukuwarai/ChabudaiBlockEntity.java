package com.melrodex.fukuwarai;

import com.mojang.serialization.Codec;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.platform.Platform;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.NbtCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The low tea table on which fukuwarai is played. The seats around it are separate entities.
 */
public class ChabudaiBlockEntity extends BlockEntity {
    public enum Stage {
        /** Empty table. */
        NONE,
        /** A fukuwarai set lies on the table, not yet played. */
        SET,
        /** A game is in progress. */
        PLAYING,
        /** Face revealed — any click takes it. */
        DONE
    }

    /**
     * Caps a decoded list at one entry per part in Fukuwarai.ORDER; a longer list fails to parse,
     * so loading never leaves more parts than inHand can index.
     */
    private static final Codec<List<FukuwaraiFace.Part>> PARTS_CODEC =
            FukuwaraiFace.Part.CODEC.sizeLimitedListOf(Fukuwarai.ORDER.length);

    /**
     * Used for handedAt and revealAt as "not scheduled": no game time reaches it, so checks like
     * now >= revealAt stay false.
     */
    private static final long NEVER = Long.MAX_VALUE;

    private Stage stage = Stage.NONE;
    /** The side of the table the game is laid out towards. */
    private Direction facing = Direction.SOUTH;

    private final List<FukuwaraiFace.Part> parts = new ArrayList<>();
    private @Nullable UUID player;
    /** Kept so the finished face can carry it even when the player is offline. */
    private String playerName = "";
    private long start;
    private long handedAt = NEVER;
    private long revealAt = NEVER;
    // Far in the past, without overflowing when subtracted from the game time.
    private long revealedAt = Long.MIN_VALUE / 2;
    private int handRot;
    private int turns;
    private boolean peeked;
    private @Nullable FukuwaraiFace face;

    // Rate limit for scroll packets — see turn().
    private long turnWindow;
    private int turnsInWindow;
    private boolean turnUnsent;

    // Client-side only state kept for the client's view of this table.
    public int clientSeen = -1;
    public double clientDroppedAt = Double.NEGATIVE_INFINITY;

    public ChabudaiBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHABUDAI.get(), pos, state);
    }

    public Stage stage() {
        return stage;
    }

    public Direction facing() {
        return facing;
    }

    public List<FukuwaraiFace.Part> parts() {
        return parts;
    }

    public @Nullable UUID player() {
        return player;
    }

    public long start() {
        return start;
    }

    public long revealAt() {
        return revealAt;
    }

    public long revealedAt() {
        return revealedAt;
    }

    public boolean peeked() {
        return peeked;
    }

    public @Nullable FukuwaraiFace face() {
        return face;
    }

    /** Tick from which the blindfold is on and the first part is handed over. */
    public long blindfoldFrom() {
        // The blindfold is tied at start + 80 (see tickGame), and the first part follows 20 ticks
        // later. Example: start 1000 gives the tie sound at 1080 and the first part at 1100.
        return start + 80 + 20;
    }

    public boolean isPlayer(UUID id) {
        return stage == Stage.PLAYING && id.equals(player);
    }

    /** @return the part awaiting placement, or {@code null} between parts / when full / outside a game */
    public @Nullable Fukuwarai.Kind inHand(long now) {
        // The part in hand is always the next one in ORDER, indexed by how many are placed; the
        // size check keeps the index in range once all are down.
        return stage == Stage.PLAYING && now >= handedAt && parts.size() < Fukuwarai.ORDER.length
                ? Fukuwarai.ORDER[parts.size()] : null;
    }

    /** Starting rotation of the part in hand, in degrees. */
    public int handRot() {
        return handRot;
    }

    public int turns() {
        return turns;
    }

    /** Angle of the part in hand after the given number of scroll turns. */
    public float handTurn(int turns) {
        // Each scroll turn adds 15 degrees. Example: handRot 30 and turns 2 give 60. Callers clamp
        // turns to ±48, at most 720 degrees either way.
        return Fukuwarai.wrap(handRot + 15 * turns);
    }

    // ---- setup -----------------------------------------------------------------------------

    /** Player laid a fukuwarai set onto the table. Server-side. */
    public void laySet(Player by, ItemStack stack) {
        if (stage != Stage.NONE || level == null) {
            return;
        }
        facing = sideOf(by);
        clearGame();
        stage = Stage.SET;
        stack.consume(1, by);
        level.playSound(null, worldPosition, ModSounds.FUKUWARAI_RUSTLE.get(),
                SoundSource.BLOCKS, 0.9f, 1.0f);
        by.sendOverlayMessage(Component.translatable("message.melrodex.fukuwarai.laid"));
        sync();
    }

    // ---- usage -----------------------------------------------------------------------------

    /** Dispatch by stage. Server-side. */
    public void interact(ServerPlayer p) {
        if (Platform.get().isFakePlayer(p) && stage != Stage.DONE) {
            // Fake players may only take the finished face.
            return;
        }
        switch (stage) {
            case NONE -> {
                if (seatOf(p) == null) {
                    sitDown(p);
                }
            }
            case SET -> {
                // Sneaking while standing takes the set back.
                if (p.isSecondaryUseActive() && seatOf(p) == null) {
                    takeSet(p);
                    return;
                }
                // Play from the current seat, or sit down first.
                var seat = seatOf(p);
                var side = seat != null ? seat.side() : sitDown(p);
                if (side != null) {
                    begin(p, side);
                }
            }
            case PLAYING -> {
                // Anyone other than the player sits down to watch.
                if (!isPlayer(p.getUUID()) && seatOf(p) == null) {
                    sitDown(p);
                }
            }
            case DONE -> takeFace(p);
        }
    }

    private void begin(ServerPlayer p, Direction side) {
        var level = (ServerLevel) this.level;
        facing = side;
        clearGame();
        stage = Stage.PLAYING;
        player = p.getUUID();
        playerName = p.getGameProfile().name();
        start = level.getGameTime();
        handedAt = blindfoldFrom();
        handRot = randomTurn(level.getRandom());
        level.playSound(null, worldPosition, ModSounds.FUKUWARAI_RUSTLE.get(),
                SoundSource.BLOCKS, 0.8f, 0.9f);
        Audience.gather(level, worldPosition, facing);
        sync();
    }

    /** Places the part in hand at table coordinates (u, v). */
    public void place(ServerPlayer p, int index, double u, double v, int turns) {
        if (!(level instanceof ServerLevel level)) {
            return;
        }
        long now = level.getGameTime();
        // Only the part currently in hand may be placed: a repeated or stale packet carries an
        // index that no longer matches parts.size() and is dropped. Clicks up to EARLY_CLICK ticks
        // before the part is handed over still count.
        if (index != parts.size() || !isPlayer(p.getUUID()) || inHand(now + EARLY_CLICK) == null || !seated(p)) {
            return;
        }

        // Trust the packet only if it is near where our own ray lands — otherwise a client could
        // paint anywhere on the table.
        var own = Fukuwarai.aim(worldPosition, facing, p.getEyePosition(), p.getLookAngle());
        // Non-finite coordinates, or any more than 16 table units from the server's own aim, are
        // replaced by that aim.
        if (!Double.isFinite(u) || !Double.isFinite(v) || Math.hypot(u - own[0], v - own[1]) > 16.0) {
            u = own[0];
            v = own[1];
        }
        double[] at = Fukuwarai.clampToTable(u, v);

        turns = Mth.clamp(turns, -48, 48);
        var part = new FukuwaraiFace.Part(
                Fukuwarai.ORDER[parts.size()], (float) at[0], (float) at[1],
                handTurn(turns)).sane();
        parts.add(part);

        var pos = Fukuwarai.toWorld(worldPosition, facing, at[0], at[1], 0.05);
        level.playSound(null, pos.x, worldPosition.getY() + 0.375, pos.z,
                ModSounds.FUKUWARAI_PAT.get(), SoundSource.BLOCKS, 0.8f,
                0.9f + level.getRandom().nextFloat() * 0.2f);

        // The last part schedules the reveal 24 ticks later and leaves nothing in hand; otherwise
        // the next part arrives 10 ticks later with a fresh rotation and zero turns.
        if (parts.size() >= Fukuwarai.ORDER.length) {
            handedAt = NEVER;
            revealAt = now + 24;
            level.playSound(null, worldPosition, ModSounds.FUKUWARAI_DRUMROLL.get(),
                    SoundSource.BLOCKS, 0.9f, 1.0f);
        } else {
            handedAt = now + 10;
            handRot = randomTurn(level.getRandom());
            this.turns = 0;
        }
        // The sync below carries the latest turns, so nothing is left held back by the scroll
        // limit.
        turnUnsent = false;
        Audience.react(level, worldPosition, Fukuwarai.beautyOfLatest(parts));
        sync();
    }

    /** The player rotated the part in hand. */
    public void turn(ServerPlayer p, int index, int turns) {
        if (level == null) {
            return;
        }
        long now = level.getGameTime();
        if (index != parts.size() || !isPlayer(p.getUUID()) || inHand(now) == null) {
            return;
        }
        this.turns = Mth.clamp(turns, -48, 48);

        // At most SCROLL_BUDGET syncs per SCROLL_WINDOW ticks; further turns are held, not
        // dropped, and sent by the tick.
        if (now - turnWindow >= SCROLL_WINDOW) {
            turnWindow = now;
            turnsInWindow = 0;
        }
        // Counted before comparing, so the first SCROLL_BUDGET scrolls of a window each sync.
        turnUnsent = ++turnsInWindow > SCROLL_BUDGET;
        if (!turnUnsent) {
            sync();
        }
    }

    /** The player peeked under the blindfold. */
    public void peek(ServerPlayer p) {
        if (!(level instanceof ServerLevel level)) {
            return;
        }
        // One peek per game, only once the blindfold is on and before the reveal is scheduled.
        if (!isPlayer(p.getUUID()) || peeked || revealAt != NEVER
                || level.getGameTime() < blindfoldFrom()) {
            return;
        }
        peeked = true;
        Audience.cheat(level, worldPosition);
        ModAdvancements.grant(p, "nozoki");
        sync();
    }

    /** Standing up during a game ends it. */
    void onStoodUp(ServerPlayer p) {
        // Once the last part is placed the reveal is already scheduled, so standing up no longer
        // ends the game.
        if (isPlayer(p.getUUID()) && revealAt == NEVER) {
            giveUp();
        }
    }

    /** Ends the game early: with nothing placed the set stays, otherwise the face is revealed now. */
    private void giveUp() {
        if (level == null) {
            return;
        }
        // With parts placed, revealAt is set to now and the next tick reveals them.
        if (parts.isEmpty()) {
            // Nothing placed yet: the set stays on the table.
            clearGame();
            stage = Stage.SET;
        } else {
            // Reveal what has been placed so far.
            handedAt = NEVER;
            revealAt = level.getGameTime();
        }
        sync();
    }

    // ---- tick and reveal -------------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, ChabudaiBlockEntity table) {
        if (table.stage == Stage.PLAYING) {
            table.tickGame((ServerLevel) level);
        } else if (table.stage == Stage.DONE) {
            // Keep gathering the audience for a while after the reveal.
            long t = level.getGameTime() - table.revealedAt;
            // Gathers at 40, 80, 120 and 160 ticks after the reveal. The default revealedAt makes
            // t huge, so a table never revealed gathers nothing here.
            if (t > 0 && t <= 160 && t % 40 == 0) {
                Audience.gather((ServerLevel) level, pos, table.facing);
            }
        }
    }

    private void tickGame(ServerLevel level) {
        long now = level.getGameTime();
        var p = player == null ? null : level.getServer().getPlayerList().getPlayer(player);
        // Checked before the player's presence, so a due reveal happens even if the player left.
        // The player is credited only when alive, in this level and within 24 blocks; otherwise no
        // untie sound and no reward.
        if (now >= revealAt) {
            reveal(level, p != null && p.isAlive() && p.level() == level
                    && p.distanceToSqr(Vec3.atCenterOf(worldPosition)) < 24 * 24 ? p : null);
            return;
        }

        // Reached only while the reveal is not yet due; a missing, dead or unseated player ends
        // the game.
        if (p == null || !p.isAlive() || !seated(p)) {
            giveUp();
            return;
        }

        if (now == start + 80) {
            level.playSound(null, p.getX(), p.getEyeY(), p.getZ(),
                    ModSounds.FUKUWARAI_TIE.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
        }
        // Send turns held back by the rate limit.
        if (turnUnsent && now - turnWindow >= SCROLL_WINDOW) {
            turnWindow = now;
            // The sync sent here is the first one of the new window.
            turnsInWindow = 1;
            turnUnsent = false;
            sync();
        }
        // Call the audience over every two seconds.
        if ((now - start) % 40 == 20) {
            Audience.gather(level, worldPosition, facing);
        }
    }

    private void reveal(ServerLevel level, @Nullable ServerPlayer p) {
        var score = Fukuwarai.score(parts, peeked);
        var result = Audience.laugh(level, worldPosition, score, player, p);

        face = new FukuwaraiFace(parts, score.verdict(), score.remark(), result.laughers(), playerName, peeked);
        stage = Stage.DONE;
        revealedAt = level.getGameTime();
        revealAt = NEVER;
        handedAt = NEVER;

        level.playSound(null, worldPosition,
                score.verdict() == Fukuwarai.Verdict.BIJIN
                        ? ModSounds.FUKUWARAI_BIJIN.get() : ModSounds.FUKUWARAI_REVEAL.get(),
                SoundSource.BLOCKS, 1.0f, 1.0f);

        if (p != null) {
            level.playSound(null, p.getX(), p.getEyeY(), p.getZ(),
                    ModSounds.FUKUWARAI_UNTIE.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
            // A reward needs a complete score and a credited player.
            if (score.complete()) {
                Audience.reward(p, score, result, peeked);
            }
        }
        sync();
    }

    // ---- retrieval -------------------------------------------------------------------------

    private void takeFace(ServerPlayer p) {
        if (face == null) {
            return;
        }
        var stack = new ItemStack(ModItems.FUKUWARAI_FACE.get());
        stack.set(ModDataComponents.FUKUWARAI.get(), face);
        give(p, stack);
        clearGame();
        stage = Stage.NONE;
        sync();
    }

    /** Hands the unplayed set back to the player. */
    private void takeSet(ServerPlayer p) {
        give(p, new ItemStack(ModItems.FUKUWARAI.get()));
        clearGame();
        stage = Stage.NONE;
        sync();
    }

    private void give(ServerPlayer p, ItemStack stack) {
        if (!p.getInventory().add(stack)) {
            // Inventory full: drop it.
            p.drop(stack, false, Prediction.SERVER_ONLY);
        }
        p.level().playSound(null, worldPosition, ModSounds.FUKUWARAI_RUSTLE.get(),
                SoundSource.BLOCKS, 0.8f, 1.15f);
    }

    /** Empties the table and returns what was on it. */
    public ItemStack takeContents() {
        // A game in progress comes back as an unplayed set. A DONE table with no face yields the
        // face item without its data.
        var stack = switch (stage) {
            case NONE -> ItemStack.EMPTY;
            case SET, PLAYING -> new ItemStack(ModItems.FUKUWARAI.get());
            case DONE -> {
                var s = new ItemStack(ModItems.FUKUWARAI_FACE.get());
                if (face != null) {
                    s.set(ModDataComponents.FUKUWARAI.get(), face);
                }
                yield s;
            }
        };
        clearGame();
        stage = Stage.NONE;
        return stack;
    }

    /**
     * Leaves stage, facing, start, revealedAt and handRot as they are; every caller sets the stage
     * itself afterwards.
     */
    private void clearGame() {
        parts.clear();
        player = null;
        playerName = "";
        handedAt = NEVER;
        revealAt = NEVER;
        turns = 0;
        turnUnsent = false;
        peeked = false;
        face = null;
    }

    // ---- seats -----------------------------------------------------------------------------

    /** The player's seat at this table, if any. */
    private @Nullable ChabudaiSeatEntity seatOf(Player p) {
        // Only a seat belonging to this table's position counts.
        return p.getVehicle() instanceof ChabudaiSeatEntity seat && seat.table().equals(worldPosition)
                ? seat : null;
    }

    private boolean seated(Player p) {
        return seatOf(p) != null;
    }

    /**
     * Sits the player at the free side nearest to them.
     * Returns the side taken, or {@code null} if none could be taken.
     */
    private @Nullable Direction sitDown(ServerPlayer p) {
        var level = (ServerLevel) this.level;
        var sides = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
        // Tries the free sides nearest the player first.
        sides.sort(Comparator.comparingDouble(s -> Fukuwarai.seatPosition(worldPosition, s)
                .distanceToSqr(p.position())));

        for (var side : sides) {
            // Skips sides that already have a seat or have no room for one.
            if (ChabudaiSeatEntity.at(level, worldPosition, side) != null
                    || !roomAt(level, worldPosition.relative(side))) {
                continue;
            }
            var seat = ModEntities.CHABUDAI_SEAT.get().create(level, EntitySpawnReason.TRIGGERED);
            if (seat == null) {
                return null;
            }
            seat.setup(worldPosition, side);
            level.addFreshEntity(seat);
            // A seat the player could not mount is discarded at once, so it doesn't hold the side.
            if (!p.startRiding(seat, true, true)) {
                // Don't leave an empty seat blocking the side.
                seat.discard();
                return null;
            }
            return side;
        }
        p.sendOverlayMessage(Component.translatable("message.melrodex.fukuwarai.no_room"));
        return null;
    }

    /** A seat needs a low floor, free headroom and nothing harmful in either block. */
    private static boolean roomAt(Level level, BlockPos pos) {
        VoxelShape floor = level.getBlockState(pos).getCollisionShape(level, pos);
        VoxelShape head = level.getBlockState(pos.above()).getCollisionShape(level, pos.above());
        // A floor up to 0.2 blocks high passes, e.g. a carpet at 1/16; a half slab at 0.5 does
        // not.
        return (floor.isEmpty() || floor.max(Direction.Axis.Y) <= 0.2)
                && head.isEmpty()
                && harmless(level.getBlockState(pos))
                && harmless(level.getBlockState(pos.above()));
    }

    /** Excludes liquids and blocks that would hurt or trap a seated player. */
    private static boolean harmless(net.minecraft.world.level.block.state.BlockState state) {
        return state.getFluidState().isEmpty()
                && !state.is(net.minecraft.tags.BlockTags.FIRE)
                && !state.is(net.minecraft.world.level.block.Blocks.POWDER_SNOW)
                && !state.is(net.minecraft.world.level.block.Blocks.SWEET_BERRY_BUSH)
                && !state.is(net.minecraft.world.level.block.Blocks.WITHER_ROSE)
                && !state.is(net.minecraft.world.level.block.Blocks.CACTUS)
                && !net.minecraft.world.level.block.CampfireBlock.isLitCampfire(state);
    }

    /** The side of the table the player stands on. */
    private Direction sideOf(Player p) {
        double dx = p.getX() - (worldPosition.getX() + 0.5);
        double dz = p.getZ() - (worldPosition.getZ() + 0.5);
        // 0.04 is 0.2 squared: within 0.2 blocks of the centre no side is nearer than another.
        if (dx * dx + dz * dz < 0.04) {
            // Standing at the centre: use the side behind the player.
            return Direction.fromYRot(p.getYRot()).getOpposite();
        }
        return Direction.getApproximateNearest(dx, 0, dz);
    }

    /** Random starting rotation: a multiple of 15 degrees, up to 90 either way. */
    private static int randomTurn(net.minecraft.util.RandomSource random) {
        // nextInt(13) gives 0 to 12, so the result runs from -90 to 90 in steps of 15. Example: 8
        // gives (8 - 6) * 15 = 30.
        return (random.nextInt(13) - 6) * 15;
    }

    /** Ticks a click may arrive before the next part is handed over. */
    private static final int EARLY_CLICK = 6;
    /** Scrolls per {@link #SCROLL_WINDOW} before sync packets are held. */
    private static final int SCROLL_BUDGET = 12;
    private static final int SCROLL_WINDOW = 20;

    // ---- sync ------------------------------------------------------------------------------

    private void sync() {
        // Marks the table for saving and sends the new state to nearby clients through
        // getUpdatePacket.
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        var tag = new CompoundTag();
        saveLegacy(tag, NbtCompat.registries(level));
        NbtCompat.write(output, tag);
    }

    private void saveLegacy(CompoundTag tag, HolderLookup.Provider registries) {
        // A game in progress is not saved; it loads back as an unplayed set.
        if (stage == Stage.PLAYING) {
            tag.putString("Stage", Stage.SET.name());
            tag.putString("Facing", facing.getSerializedName());
            return;
        }
        write(tag);
    }

    private void write(CompoundTag tag) {
        tag.putString("Stage", stage.name());
        tag.putString("Facing", facing.getSerializedName());
        // An empty table stores only stage and facing.
        if (stage == Stage.NONE) {
            return;
        }
        // If encoding fails, Parts is left out and loads back as an empty list.
        PARTS_CODEC.encodeStart(NbtOps.INSTANCE, parts).result().ifPresent(nbt -> tag.put("Parts", nbt));

        if (player != null) {
            tag.store("Player", UUIDUtil.CODEC, player);
        }
        tag.putString("PlayerName", playerName);
        tag.putLong("Start", start);
        tag.putLong("HandedAt", handedAt);
        tag.putLong("RevealAt", revealAt);
        tag.putLong("RevealedAt", revealedAt);
        tag.putInt("HandRot", handRot);
        tag.putInt("Turns", turns);
        tag.putBoolean("Peeked", peeked);

        if (face != null) {
            FukuwaraiFace.CODEC.encodeStart(NbtOps.INSTANCE, face)
                    .result().ifPresent(nbt -> tag.put("Face", nbt));
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        loadLegacy(NbtCompat.read(input), input.lookup());
    }

    private void loadLegacy(CompoundTag tag, HolderLookup.Provider registries) {
        try {
            // A missing or unknown stage loads as an empty table.
            stage = Stage.valueOf(tag.getStringOr("Stage", ""));
        } catch (IllegalArgumentException e) {
            stage = Stage.NONE;
        }
        var d = Direction.byName(tag.getStringOr("Facing", ""));
        // Only a horizontal side is accepted; anything else falls back to SOUTH.
        facing = d != null && d.getAxis().isHorizontal() ? d : Direction.SOUTH;
        parts.clear();
        if (tag.contains("Parts")) {
            PARTS_CODEC.parse(NbtOps.INSTANCE, tag.get("Parts")).result()
                    .ifPresent(l -> l.forEach(p -> parts.add(p.sane())));
        }
        player = tag.read("Player", UUIDUtil.CODEC).isPresent() ? tag.read("Player", UUIDUtil.CODEC).orElse(null) : null;
        playerName = tag.getStringOr("PlayerName", "");
        start = tag.getLongOr("Start", 0L);
        // A missing time loads as NEVER, so nothing gets handed over or revealed by accident.
        handedAt = tag.contains("HandedAt") ? tag.getLongOr("HandedAt", 0L) : NEVER;
        revealAt = tag.contains("RevealAt") ? tag.getLongOr("RevealAt", 0L) : NEVER;
        revealedAt = tag.contains("RevealedAt") ? tag.getLongOr("RevealedAt", 0L) : Long.MIN_VALUE / 2;
        handRot = tag.getIntOr("HandRot", 0);
        turns = tag.getIntOr("Turns", 0);
        peeked = tag.getBooleanOr("Peeked", false);
        face = tag.contains("Face")
                ? FukuwaraiFace.CODEC.parse(NbtOps.INSTANCE, tag.get("Face")).result().orElse(null) : null;
        // A finished table whose face failed to load becomes empty instead of offering nothing to
        // take.
        if (stage == Stage.DONE && face == null) {
            stage = Stage.NONE;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        var tag = super.getUpdateTag(registries);
        // Clients get the full game through write, unlike saving, which turns a game in progress
        // into a set.
        write(tag);
        return tag;
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Whatever lay on the table drops at the block's centre when the block is removed.
        var left = takeContents();
        if (!left.isEmpty() && level != null) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, left);
        }
    }
}
