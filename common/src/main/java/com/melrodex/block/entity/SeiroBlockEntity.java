/*
 * Models a steamer that holds up to CAPACITY items tagged as steamable rice and steams them while
 * it, or the heatable block entity directly below, reports heat. Players call addRice and
 * takeSteamed. serverTick rechecks heat every 10 ticks and advances progress every tick. When
 * progress reaches steamTime(), all raw items become steamed output, which is taken out as one
 * batch. Every state change goes through markUpdated, which saves and sends the client the same
 * four values used for saving; block events EVENT_OPEN and EVENT_DONE stamp client times and spawn
 * steam.
 */
package com.melrodex.block.entity;

import com.melrodex.Config;
import com.melrodex.compat.fd.FarmersDelight;
import com.melrodex.compat.fd.HeatableBlockEntity;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.registry.ModTags;
import com.melrodex.util.NbtCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * 蒸し器(せいろ)。加熱されている間、入れた餅米を蒸して蒸し餅米にする。
 */
public class SeiroBlockEntity extends BlockEntity implements HeatableBlockEntity {
    /**
     * Limit on raw only. addRice refuses while steamed is nonzero, and the finished batch moves
     * all raw into steamed, so through these methods raw and steamed are never both positive.
     */
    public static final int CAPACITY = 4;

    /** 蓋を開けた／蒸し上がりの演出イベント */
    public static final int EVENT_OPEN = 1;
    /**
     * Passed as the id to level.blockEvent and matched in triggerEvent.
     */
    public static final int EVENT_DONE = 2;

    private int raw;      // 蒸し中の餅米数
    private int steamed;  // 蒸し上がった蒸し餅米数(取り出し待ち)
    private int progress; // 蒸しゲージ
    /**
     * Refreshed only by serverTick, then saved and synced, so isSteaming can be answered without
     * looking at neighbours again.
     */
    private boolean heated; // 同期済みの加熱フラグ(描画・判定キャッシュ)

    /** クライアント演出用。 */
    public long clientOpenTime = -1000L;
    /**
     * Both start at -1000 and are set to the client game time when the matching event arrives in
     * triggerEvent.
     */
    public long clientDoneTime = -1000L;

    public SeiroBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SEIRO.get(), pos, state);
    }

    /** 蒸しゲージの最大値(tick)。Configで調整可。 */
    public static int steamTime() { return Config.SEIRO_STEAM_TICKS.get().intValue(); }

    public int getRaw() { return raw; }
    public int getSteamed() { return steamed; }
    public boolean isHeatedCached() { return heated; }

    /** 自身の位置、または真下の加熱可能ブロックエンティティが加熱されているか。 */
    public boolean computeHeated() {
        // Asks this entity's own HeatableBlockEntity check first, then the block entity one
        // position below. With no level it is never heated.
        if (level == null) return false;
        if (isHeated(level, worldPosition)) return true;
        BlockEntity below = level.getBlockEntity(worldPosition.below());
        return below instanceof HeatableBlockEntity heatable && heatable.isHeated(level, worldPosition.below());
    }

    public boolean isSteaming() { return heated && raw > 0; }
    /**
     * Reports 0 whenever nothing is loaded, even if progress is left over, and caps the result at
     * 1; with steamTime 400 and progress 200 it returns 0.5.
     */
    public float getProgressFraction() { return raw == 0 ? 0f : Math.min(1f, progress / (float) steamTime()); }

    /** 餅米を1つ追加。蒸し上がりが残っている間や満杯の時は不可。 */
    public boolean addRice(Player player, ItemStack stack) {
        // A finished batch must be taken before new rice can go in, which keeps raw and steamed
        // apart.
        if (steamed > 0 || raw >= CAPACITY) return false;
        if (!stack.is(ModTags.Items.STEAMABLE_RICE)) return false;
        raw++;
        // 米を足すと蒸しゲージが1/8戻る(0未満にはならない)。
        progress = Math.max(0, progress - steamTime() / 8);
        // Creative players keep their stack.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        level.playSound(null, worldPosition, SoundEvents.BAMBOO_WOOD_PLACE, SoundSource.BLOCKS, 0.6f, 1.4f);
        markUpdated();
        return true;
    }

    /** 蒸し上がった蒸し餅米をまとめて取り出す。 */
    public boolean takeSteamed(Player player) {
        if (steamed <= 0) return false;
        ItemStack out = new ItemStack(ModItems.STEAMED_MOCHIGOME.get(), steamed);
        // Anything the inventory does not accept is dropped at the player instead.
        if (!player.getInventory().add(out)) player.drop(out, false, Prediction.SERVER_ONLY);
        steamed = 0;
        level.playSound(null, worldPosition, ModSounds.SEIRO_OPEN.get(), SoundSource.BLOCKS, 1f, 1f);
        // Sends EVENT_OPEN so clients record the open time and spawn the lid-opening steam.
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_OPEN, 0);
        markUpdated();
        return true;
    }

    // ---- tick ----
    public static void serverTick(Level level, BlockPos pos, BlockState state, SeiroBlockEntity seiro) {
        // 加熱状態は10tickに1回だけ再判定。蒸しゲージは毎tick進める。
        if (level.getGameTime() % 10 == 0) {
            boolean nowHeated = seiro.computeHeated();
            // Only a real change in heat is saved and synced, which avoids an update every 10
            // ticks.
            if (nowHeated != seiro.heated) { seiro.heated = nowHeated; seiro.markUpdated(); }
        }
        // Without heat, progress pauses but is not reset.
        if (seiro.raw > 0 && seiro.heated) {
            seiro.progress++;
            // 蒸し中の蒸気音を時々
            if (seiro.progress % 60 == 0) {
                level.playSound(null, pos, ModSounds.SEIRO_STEAM.get(), SoundSource.BLOCKS, 0.5f, 0.9f + level.getRandom().nextFloat() * 0.2f);
            }
            if (seiro.progress >= steamTime()) {
                // The whole batch finishes together; adding rice late only pushed progress back by
                // an eighth.
                seiro.steamed += seiro.raw;
                seiro.raw = 0;
                seiro.progress = 0;
                level.playSound(null, pos, ModSounds.SEIRO_STEAM.get(), SoundSource.BLOCKS, 1f, 1.3f);
                level.blockEvent(pos, state.getBlock(), EVENT_DONE, 0);
                seiro.markUpdated();
            }
        }
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        // On the server, returning true for the two known ids lets the level pass the event on to
        // clients; any other id returns false.
        if (level == null || !level.isClientSide()) return id == EVENT_OPEN || id == EVENT_DONE;
        if (id == EVENT_OPEN) {
            clientOpenTime = level.getGameTime();
            // 蓋を開けた蒸気ふわっ
            for (int i = 0; i < 18; i++) {
                double a = level.getRandom().nextDouble() * Math.PI * 2.0;
                double speed = 0.03 + level.getRandom().nextDouble() * 0.05;
                level.addParticle(ModParticles.STEAM_PUFF.get(),
                        worldPosition.getX() + 0.5 + Math.cos(a) * 0.25,
                        worldPosition.getY() + 0.65,
                        worldPosition.getZ() + 0.5 + Math.sin(a) * 0.25,
                        Math.cos(a) * speed, 0.06 + level.getRandom().nextDouble() * 0.06, Math.sin(a) * speed);
            }
        } else if (id == EVENT_DONE) {
            clientDoneTime = level.getGameTime();
        }
        return true;
    }

    /**
     * Marks the data dirty for saving, then pushes the block update that makes clients fetch
     * getUpdateTag.
     */
    private void markUpdated() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
    }

    // ---- 永続化 ----
    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        loadLegacy(NbtCompat.read(in), in.lookup());
    }
    private void loadLegacy(CompoundTag tag, HolderLookup.Provider provider) {
        // Missing keys read as zero or false, so an empty tag gives an empty, unheated steamer.
        raw = tag.getIntOr("Raw", 0);
        steamed = tag.getIntOr("Steamed", 0);
        progress = tag.getIntOr("Progress", 0);
        heated = tag.getBooleanOr("Heated", false);
    }
    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        CompoundTag tag = new CompoundTag();
        saveLegacy(tag, NbtCompat.registries(level));
        NbtCompat.write(out, tag);
    }
    private void saveLegacy(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putInt("Raw", raw);
        tag.putInt("Steamed", steamed);
        tag.putInt("Progress", progress);
        tag.putBoolean("Heated", heated);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) { return saveCustomOnly(provider); }
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level == null) return;
        // Only a count is stored, so raw contents drop as FarmersDelight.rice(), whatever tagged
        // item was put in.
        if (getRaw() > 0) Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(FarmersDelight.rice(), getRaw()));
        if (getSteamed() > 0) Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(ModItems.STEAMED_MOCHIGOME.get(), getSteamed()));
    }
}
