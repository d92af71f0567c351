// Stand-in for Minecraft's ServerLevel: written from this mod's calls, not the real class.
// The server's level: its tick runs time, scheduled and random block ticks, the changed blocks sent to clients,
// block events, entities and block entities, in the game's order.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEventPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    /** Random block ticks per 16x16x16 section per tick (the game rule's default). */
    private static final int RANDOM_TICK_SPEED = 3;

    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource;
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final LinkedHashSet<BlockEventData> blockEvents = new LinkedHashSet<>();
    /** Blocks changed since the clients were last sent them. */
    private final LinkedHashSet<BlockPos> changedBlocks = new LinkedHashSet<>();
    private long scheduleOrder;
    private int sleepingPlayers;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, server.registryAccess(), seed);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public long getSeed() {
        return seed;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    // ---- time: the day is the server's overworld clock

    @Override
    public long getDayTime() {
        return server.clockManager().getTotalTicks(server.overworldClock());
    }

    public void setDayTime(long time) {
        server.clockManager().setTotalTicks(server.overworldClock(), time);
    }

    @Override
    public long getOverworldClockTime() {
        return getDayTime();
    }

    /**
     * clearTime and rainTime are ignored here, and the rain and thunder levels jump straight to 1
     * or 0; the game stores both durations in the level data and fades the levels in over ticks.
     */
    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.rainLevel = raining ? 1.0F : 0.0F;
        this.thunderLevel = thundering ? 1.0F : 0.0F;
    }

    // ---- players

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    @Override
    public ServerPlayer getPlayerByUUID(UUID uuid) {
        return getEntity(uuid) instanceof ServerPlayer p ? p : null;
    }

    public boolean addFreshEntityWithPassengers(Entity entity) {
        boolean added = addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) addFreshEntityWithPassengers(passenger);
        return added;
    }

    /** Counts the sleeping players; once all have slept long enough (100 ticks) the night is skipped. */
    public void updateSleepingPlayerList() {
        int n = 0;
        for (ServerPlayer p : players()) if (p.isSleeping()) n++;
        sleepingPlayers = n;
    }

    /** Sent to the players in range (but the one excepted), whose clients play it. */
    @Override
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        server.getPlayerList().broadcast(except, x, y, z, sound.fixedRange().orElse(volume > 1.0F ? 16.0F * volume : 16.0F),
                dimension(), new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
    }

    // ---- particles: sent to players in range, drawn by nobody

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return sendParticles(particle, false, false, x, y, z, count, dx, dy, dz, speed);
    }

    /** Returns how many players were near enough to be sent the particles. */
    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // No particle packet is sent, and count, offsets and speed are ignored, so only the
        // returned count matches the game. The game sends each player within this range a
        // particles packet and counts those sent.
        double range = overrideLimiter ? 512 : 32;
        int sent = 0;
        for (ServerPlayer p : players()) if (p.distanceToSqr(x, y, z) < range * range) sent++;
        return sent;
    }

    // ---- scheduled ticks and block events

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        ScheduledTick t = new ScheduledTick(pos.immutable(), block, getGameTime() + delay, scheduleOrder++);
        for (ScheduledTick s : scheduledTicks) if (s.pos.equals(t.pos) && s.block == block) return;
        scheduledTicks.add(t);
    }

    /** Queued, and run at the next tick if the block is still there. */
    @Override
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        blockEvents.add(new BlockEventData(pos.immutable(), block, id, param));
    }

    private void runBlockEvents() {
        int guard = 0;
        // At most 65536 events run in one tick, and the rest wait for the next; the game's loop
        // runs until the queue is empty.
        while (!blockEvents.isEmpty() && guard++ < 65536) {
            Iterator<BlockEventData> it = blockEvents.iterator();
            BlockEventData e = it.next();
            it.remove();
            BlockState state = getBlockState(e.pos());
            if (state.is(e.block()) && state.triggerEvent(this, e.pos(), e.id(), e.param())) {
                server.getPlayerList().broadcast(null, e.pos().getX(), e.pos().getY(), e.pos().getZ(), 64.0, dimension(),
                        new ClientboundBlockEventPacket(e.pos(), e.block(), e.id(), e.param()));
            }
        }
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changedBlocks.add(pos.immutable());
    }

    /** A joining player's client is sent the level as it stands (the game's chunk data): blocks, block entities' update tags. */
    public void sendLevelTo(ServerPlayer player) {
        for (BlockPos pos : nonAirPositions()) {
            player.connection.send(new ClientboundBlockUpdatePacket(pos, getBlockState(pos)));
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity != null) {
                player.connection.send(new ClientboundBlockEntityDataPacket(pos, blockEntity.getType(),
                        blockEntity.getUpdateTag(registryAccess())));
            }
        }
    }

    /** Each changed block goes to the players' clients, then its block entity's update packet if it has one. */
    private void broadcastChangedBlocks() {
        List<BlockPos> changed = new ArrayList<>(changedBlocks);
        changedBlocks.clear();
        for (BlockPos pos : changed) {
            BlockState state = getBlockState(pos);
            server.getPlayerList().broadcastAll(new ClientboundBlockUpdatePacket(pos, state), dimension());
            BlockEntity blockEntity = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Packet<?> data = blockEntity != null ? blockEntity.getUpdatePacket() : null;
            if (data != null) server.getPlayerList().broadcastAll(data, dimension());
        }
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (ScheduledTick s : scheduledTicks) if (s.time <= getGameTime()) due.add(s);
        if (due.isEmpty()) return;
        scheduledTicks.removeAll(due);
        due.sort((a, b) -> a.time != b.time ? Long.compare(a.time, b.time) : Long.compare(a.order, b.order));
        for (ScheduledTick s : due) {
            BlockState state = getBlockState(s.pos);
            if (state.is(s.block)) state.tick(this, s.pos, random);
        }
    }

    /** Picks random cells in each section that holds blocks and random-ticks those that want it. */
    private void runRandomTicks() {
        LinkedHashSet<Long> sections = new LinkedHashSet<>();
        for (BlockPos p : nonAirPositions()) sections.add(sectionKey(p.getX() >> 4, p.getY() >> 4, p.getZ() >> 4));
        for (long sk : sections) {
            int sx = (int) (sk >> 42), sy = (int) (sk << 22 >> 44), sz = (int) (sk << 42 >> 42);
            // The rate is fixed at 3 here and every section holding blocks is ticked. The game
            // reads the randomTickSpeed rule each tick and ticks only the sections of chunks near
            // players.
            for (int i = 0; i < RANDOM_TICK_SPEED; i++) {
                BlockPos p = new BlockPos((sx << 4) + random.nextInt(16), (sy << 4) + random.nextInt(16), (sz << 4) + random.nextInt(16));
                BlockState state = getBlockState(p);
                if (state.isRandomlyTicking()) state.randomTick(this, p, random);
            }
        }
    }

    private static long sectionKey(int x, int y, int z) {
        return ((long) (x & 0x3FFFFF) << 42) | ((long) (y & 0xFFFFF) << 22) | (z & 0x3FFFFF);
    }

    /** Every entity in the level, removed ones not yet dropped included. */
    public Iterable<net.minecraft.world.entity.Entity> getAllEntities() {
        return new java.util.ArrayList<>(entities);
    }

    // ---- the tick

    public void tick(BooleanSupplier haveTime) {
        gameTime++;
        if (dimension().equals(OVERWORLD)) {
            // Every player present must sleep, with no playersSleepingPercentage rule, and after
            // the skip the weather is left as it was. The game also clears rain and thunder when
            // the night passes.
            if (!players().isEmpty() && sleepingPlayers > 0 && sleepingPlayers >= players().size() && !isBrightOutside()
                    && players().stream().allMatch(p -> p.isSleeping() && p.getSleepTimer() >= 100)) {
                long day = getDayTime();
                setDayTime(day + 24000L - Math.floorMod(day, 24000L));
                for (ServerPlayer p : players()) if (p.isSleeping()) p.stopSleepInBed(false, false);
                sleepingPlayers = 0;
            }
            server.clockManager().tick(server.overworldClock());
        }
        runScheduledTicks();
        runRandomTicks();
        broadcastChangedBlocks();
        runBlockEvents();
        tickEntities();
        tickBlockEntities();
        chunkSource.chunkMap.tick();
        standin.Hooks.levelTickEnd(this);
    }

    private record ScheduledTick(BlockPos pos, Block block, long time, long order) {
    }

    public record BlockEventData(BlockPos pos, Block block, int id, int param) {
    }
}
