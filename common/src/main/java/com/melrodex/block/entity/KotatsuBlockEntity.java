package com.melrodex.block.entity;

import com.melrodex.platform.extensions.ILoadAwareBlockEntity;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.util.NbtCompat;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * State for the kotatsu: the mikan piled on the tabletop, the player sleeping at it and the cats
 * currently snapped to it. The mikan count syncs to clients via {@link #getUpdatePacket}.
 *
 * <p>Server-side, the positions of loaded kotatsus are tracked per level in {@link #LOADED}, so
 * they can be found without a block scan.
 */
public class KotatsuBlockEntity extends BlockEntity implements ILoadAwareBlockEntity {

    /** The most mikan that fit on one kotatsu. */
    public static final int MAX_MIKAN = 8;

    /**
     * The kotatsus currently present in each loaded level, tracked at
     * {@link #onLoad()}/{@link #setRemoved()} time (server-side). Weakly keyed so an unloaded
     * level's entry is released.
     */
    private static final Map<Level, Set<BlockPos>> LOADED = new WeakHashMap<>();

    /** The kotatsus currently in {@code level}. Empty if none (or before any load). */
    public static Set<BlockPos> loaded(Level level) {
        // Returns the live set, not a copy: callers see later loads and removals. Levels with
        // nothing loaded get an immutable empty set.
        Set<BlockPos> positions = LOADED.get(level);
        return positions == null ? Collections.emptySet() : positions;
    }

    @Override
    public void onLoad() {
        if (level != null && !level.isClientSide()) {
            // Stores an immutable key so the set entry cannot change after insertion. Server-side
            // only, so the client never fills this map.
            LOADED.computeIfAbsent(level, l -> new HashSet<>()).add(worldPosition.immutable());
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null && !level.isClientSide()) {
            Set<BlockPos> positions = LOADED.get(level);
            // BlockPos compares by coordinates, so this removes the entry added in onLoad.
            if (positions != null) positions.remove(worldPosition);
        }
    }

    /** Mikan piled on the tabletop. */
    private int mikan;
    /** The player currently sleeping at this kotatsu, or {@code null} for no one. */
    @Nullable
    private UUID sleeper;
    /** The cats currently snapped to this kotatsu, keyed by the side they sit at. */
    private final Map<Direction, UUID> cats = new EnumMap<>(Direction.class);

    public KotatsuBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.KOTATSU.get(), pos, state);
    }

    /** How many mikan are piled here. */
    public int mikan() { return mikan; }

    /** Add one mikan from {@code stack}. */
    public void addMikan(Player player, ItemStack stack) {
        // When the table is full or the entity has no level, nothing is consumed and nothing
        // changes.
        if (mikan >= MAX_MIKAN || level == null) return;
        mikan++;
        // The count was already raised, so the mikan is added before the held stack is touched.
        stack.consume(1, player);
        level.playSound(null, worldPosition, SoundEvents.AZALEA_LEAVES_PLACE, SoundSource.BLOCKS, 0.8f, 1.3f);
        sync();
    }

    /** Take one mikan back off the tabletop, or {@link ItemStack#EMPTY} if none is piled here. */
    public ItemStack takeMikan() {
        if (mikan <= 0 || level == null) return ItemStack.EMPTY;
        mikan--;
        level.playSound(null, worldPosition, SoundEvents.AZALEA_LEAVES_BREAK, SoundSource.BLOCKS, 0.6f, 1.4f);
        sync();
        return new ItemStack(ModItems.MIKAN.get());
    }

    /** Drop any piled mikan into the world. */
    public void dropMikan() {
        if (level == null || mikan <= 0) return;
        // Dropped as a single stack of all piled mikan, centred on the block and 0.9 above its
        // base.
        Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.9,
                worldPosition.getZ() + 0.5, new ItemStack(ModItems.MIKAN.get(), mikan));
        // Reset, so a second call drops nothing. No sync here, unlike takeMikan.
        mikan = 0;
    }

    /** The player asleep at this kotatsu, or {@code null}. */
    @Nullable
    public UUID sleeper() { return sleeper; }

    public void setSleeper(@Nullable UUID sleeper) { this.sleeper = sleeper; }

    /** The cat snapped to the {@code side} face, or {@code null} if that face is empty. */
    @Nullable
    public UUID cat(Direction side) { return cats.get(side); }

    /** The cats currently snapped to this kotatsu, keyed by their side. */
    public Map<Direction, UUID> cats() { return cats; }

    private void sync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        CompoundTag tag = new CompoundTag();
        saveLegacy(tag, NbtCompat.registries(level));
        NbtCompat.write(output, tag);
    }

    private void saveLegacy(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the count is saved. After a reload, sleeper and cats start empty.
        tag.putInt("Mikan", mikan);
        // sleeper and cat links are runtime-only and not persisted
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        loadLegacy(NbtCompat.read(input), input.lookup());
    }

    private void loadLegacy(CompoundTag tag, HolderLookup.Provider registries) {
        // Clamped, so a saved count of 20 loads as 8. A missing tag loads as 0.
        this.mikan = Math.min(MAX_MIKAN, tag.getIntOr("Mikan", 0));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The count rides in the update tag, so clients can render the pile.
        tag.putInt("Mikan", mikan);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Drop any piled mikan when this kotatsu block is removed. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops before removal so the mikan are not lost with the block.
        dropMikan();
    }
}
