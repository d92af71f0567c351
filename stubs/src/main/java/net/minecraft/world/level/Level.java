// Stand-in for Minecraft's Level: written from this mod's calls, not the real class.
// Block states live in a map keyed by packed position (absent = air); block entities, entities,
// time and weather are kept here; ServerLevel adds the server's tick, scheduled ticks and events.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    /** Neighbour order of shape updates: west, east, north, south, down, up. */
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH,
            Direction.DOWN, Direction.UP};

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final boolean isClientSide;
    private final RegistryAccess registryAccess;
    protected final RandomSource random;
    private final DamageSources damageSources = new DamageSources();
    private final EnvironmentAttributeSystem environmentAttributes = new EnvironmentAttributeSystem(this);
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess, long seed) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
        this.random = RandomSource.create(seed);
        this.dimensionType = dimension.equals(OVERWORLD) ? new DimensionType(true, false, -64, 384)
                : new DimensionType(false, dimension.equals(NETHER), 0, 256);
    }

    static long key(BlockPos pos) {
        return ((long) (pos.getX() & 0x3FFFFFF) << 38) | ((long) (pos.getZ() & 0x3FFFFFF) << 12) | (pos.getY() & 0xFFF);
    }

    /** Every position that holds a block other than air. */
    protected List<BlockPos> nonAirPositions() {
        List<BlockPos> out = new ArrayList<>(blocks.size());
        for (long k : blocks.keySet()) out.add(new BlockPos((int) (k >> 38), (int) (k << 52 >> 52), (int) (k << 26 >> 38)));
        return out;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public int getMinY() {
        return dimensionType.minY();
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public abstract RecipeAccess recipeAccess();

    public DamageSources damageSources() {
        return damageSources;
    }

    public EnvironmentAttributeSystem environmentAttributes() {
        return environmentAttributes;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    // ---- time and weather

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    /** The overworld clock's ticks; a client level keeps it as its day time. */
    public long getOverworldClockTime() {
        return getDayTime();
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    public boolean isThundering() {
        return thunderLevel > 0.9F && isRaining();
    }

    public float getRainLevel(float partialTick) {
        // The partialTick is ignored; Minecraft's getRainLevel blends the previous and current
        // tick's rain level by it.
        return rainLevel;
    }

    /** Daylight: between sunrise and the time beds start to work, under a sky that is not stormy. */
    public boolean isBrightOutside() {
        if (!dimensionType.hasSkyLight()) return false;
        long t = Math.floorMod(getOverworldClockTime(), 24000L);
        boolean day = t < (isRaining() ? 12010 : 12542) || t >= (isRaining() ? 23992 : 23460);
        return day && !isThundering();
    }

    // ---- blocks

    public boolean isLoaded(BlockPos pos) {
        // Only the build height is checked; Minecraft's isLoaded also needs the chunk at the
        // position to be loaded.
        return !isOutsideBuildHeight(pos.getY());
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(key(pos));
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        // Always the empty fluid here, so no fluid is ever seen; Minecraft reads it from the block
        // state in the chunk.
        return Fluids.EMPTY.defaultFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(key(pos));
        return be == null || be.isRemoved() ? null : be;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, Block.UPDATE_LIMIT);
    }

    /** Sets the state, then runs removal, placement, the block entity and the neighbour updates. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long k = key(pos);
        // The map is the whole store: no light or heightmap is updated here, unlike Minecraft,
        // where the chunk's setBlockState does both.
        if (state.isAir()) blocks.remove(k); else blocks.put(k, state);
        boolean blockChanged = !old.is(state.getBlock());
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (blockChanged && old.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(k);
            if (be != null) {
                if (!isClientSide && (flags & Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS) == 0) be.preRemoveSideEffects(pos, old);
                removeBlockEntity(pos);
            }
        }
        if (blockChanged && this instanceof ServerLevel server && ((flags & Block.UPDATE_NEIGHBORS) != 0 || moved)) {
            old.affectNeighborsAfterRemoval(server, pos, moved);
        }
        if (!isClientSide && (flags & Block.UPDATE_SKIP_ON_PLACE) == 0) {
            state.onPlace(this, pos, old, moved);
        }
        if (state.hasBlockEntity() && getBlockState(pos) == state) {
            BlockEntity be = blockEntities.get(k);
            if (be != null && !be.getType().isValid(state)) {
                removeBlockEntity(pos);
                be = null;
            }
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        if (getBlockState(pos) != state) return true;
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            // Only the new state's direct shape updates run; Minecraft also runs the old and new
            // states' indirect neighbour shape updates, which redstone wire uses.
            updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        }
        return true;
    }

    /** Each neighbour's updateShape sees this state; a neighbour that turns to air is destroyed. */
    protected void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction dir : UPDATE_ORDER) {
            BlockPos np = pos.relative(dir);
            BlockState ns = getBlockState(np);
            BlockState updated = ns.updateShape(this, this, np, dir.getOpposite(), pos, state, random);
            if (updated != ns) {
                if (updated.isAir()) {
                    if (!isClientSide) destroyBlock(np, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
                } else {
                    setBlock(np, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
                }
            }
        }
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbour updates here use the shape order; Minecraft's go west, east, down, up, north,
        // south.
        for (Direction dir : UPDATE_ORDER) {
            BlockPos np = pos.relative(dir);
            getBlockState(np).handleNeighborChanged(this, np, block, pos, false);
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, Block.UPDATE_LIMIT);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // No break particles, sound or game event here, and the block always becomes air;
        // Minecraft's destroyBlock also plays the break effect, sends a block-destroy game event
        // and leaves the fluid's block.
        if (dropBlock) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, breaker, ItemStack.EMPTY);
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(key(pos), be);
        if (old != null && old != be) old.setRemoved();
        be.onLoad();
        standin.Hooks.blockEntityLoaded(be, this);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(key(pos));
        if (be != null) be.setRemoved();
    }

    /** Block entities mark their data changed; the stand-in keeps no save file to flag. */
    public void blockEntityChanged(BlockPos pos) {
    }

    /** Tells watching clients of a block change: the server sends it (ServerLevel). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** On a client level a block event runs at once. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    /** Runs every block entity's ticker, as the block's getTicker gives it now. */
    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!be.getType().isValid(state)) continue;
            tickOne(be, state);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickOne(T be, BlockState state) {
        BlockEntityTicker<T> ticker = (BlockEntityTicker<T>) state.getTicker(this, be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    /** Light at a cell: open sky (less the darkening) or the brightest emitter nearby, fading by distance. */
    public int getRawBrightness(BlockPos pos, int skyDarken) {
        // Sky light is all or nothing down a column: any occluding block above gives 0, where
        // Minecraft's light engine also spreads sky light sideways under overhangs.
        int sky = 0;
        if (dimensionType.hasSkyLight()) {
            sky = 15;
            for (int y = pos.getY() + 1; y <= getMaxY() && sky > 0; y++) {
                BlockState above = getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
                if (!above.isAir() && above.canOcclude()) sky = 0;
            }
        }
        int light = Math.max(0, sky - skyDarken);
        for (BlockPos p : nonAirPositions()) {
            int d = Math.abs(p.getX() - pos.getX()) + Math.abs(p.getY() - pos.getY()) + Math.abs(p.getZ() - pos.getZ());
            // Block light falls off by Manhattan distance through anything, walls included, and
            // every non-air block in the level is scanned; Minecraft spreads block light only
            // through blocks that let it pass. A block emitting 14 three cells away gives 11.
            if (d < 15) light = Math.max(light, getBlockState(p).getLightEmission() - d);
        }
        return light;
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    public boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    /** True when no block collision shape overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        // Only block shapes count, and each without the entity's collision context; Minecraft's
        // noCollision also counts solid entities such as boats and the world border.
        int x0 = (int) Math.floor(box.minX) - 1, x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY) - 1, y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ) - 1, z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = getBlockState(p);
                    if (s.isAir()) continue;
                    VoxelShape shape = s.getCollisionShape(this, p);
                    for (AABB b : shape.toAabbs()) if (b.move(p).intersects(box)) return false;
                }
            }
        }
        return true;
    }

    public boolean mayInteract(Entity entity, BlockPos pos) {
        return true;
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entity.setLevel(this);
        if (standin.Hooks.joinLevel(entity, this, false)) return false;
        entities.add(entity);
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (!e.isRemoved() && e.getId() == id) return e;
        return null;
    }

    public Entity getEntity(UUID uuid) {
        if (uuid == null) return null;
        for (Entity e : entities) if (!e.isRemoved() && e.getUUID().equals(uuid)) return e;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> !e.isSpectator());
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> !e.isSpectator());
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public abstract List<? extends Player> players();

    public Player getPlayerByUUID(UUID uuid) {
        if (uuid == null) return null;
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** The nearest non-spectator player within range of the entity (any distance when range < 0). */
    public Player getNearestPlayer(Entity entity, double range) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), range, false);
    }

    public Player getNearestPlayer(double x, double y, double z, double range, boolean creativeToo) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            // Here creativeToo false leaves creative players out, so getNearestPlayer(entity,
            // range) never returns one; in Minecraft's EntityGetter the true flag is what excludes
            // creative players and false excludes only spectators.
            if (p.isSpectator() || (!creativeToo && p.isCreative())) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((range < 0 || d < range * range) && d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /** Sends an entity event to watching clients; a client level has none to send to. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** Ticks every entity still in the level, then drops the removed ones. */
    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) {
                entities.remove(e);
                standin.Hooks.leaveLevel(e, this);
            }
        }
    }

    // ---- sounds and particles: the server sends its sounds to players, the client plays them; nothing is heard or drawn

    @Override
    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    public void playSound(Entity except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean ignoreRange, double x, double y, double z,
            double dx, double dy, double dz) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }
}
