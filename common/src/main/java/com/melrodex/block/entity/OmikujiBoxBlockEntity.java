/*
 * Runs a timed omikuji draw on the server and mirrors it to clients. startDraw rolls a slip
 * number, records the start tick and the drawer, and sets the block's SHAKING property. serverTick
 * measures the age since that start, calls reveal once the age reaches SHAKE, and clears SHAKING
 * once it reaches DONE. reveal builds the fortune slip, gives it to the player and plays sound and
 * particles by rank. The number and start tick reach clients through the update tag, while only
 * the number is written to disk.
 */
package com.melrodex.block.entity;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.OmikujiBoxBlock;
import com.melrodex.network.Net;
import com.melrodex.network.OmikujiPayload;
import com.melrodex.omikuji.Fortune;
import com.melrodex.omikuji.Omikuji;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.NbtCompat;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * State for an omikuji box: the slip number of the current shake ({@link #number()}) and the
 * moment the shake began ({@link #startTime()}). The number is rolled when the shake starts; the
 * luck-weighted {@link Fortune} is drawn and handed to the player once the shake reaches
 * {@link #SHAKE} ticks, and the box stops shaking at {@link #DONE} ticks.
 */
public class OmikujiBoxBlockEntity
extends BlockEntity {
    /**
     * Tick age after startDraw at which the fortune is handed out. DONE is the age at which
     * SHAKING is cleared and a new draw may start. For example, a draw started at game time 1000
     * reveals at 1026 and ends at 1062.
     */
    public static final int SHAKE = 26;
    public static final int DONE = 62;
    /**
     * Starts far in the past, so the age check in startDraw passes on the very first draw.
     */
    private long startTime = -4611686018427387904L;
    private int number;
    /**
     * Player awaiting the reveal. It is non-null only between startDraw and reveal, which makes
     * serverTick reveal at most once per draw.
     */
    private UUID drawer;

    public OmikujiBoxBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OMIKUJI_BOX.get(), pos, state);
    }

    public long startTime() {
        return this.startTime;
    }

    public int number() {
        return this.number;
    }

    /**
     * Does nothing without a level, while a shake is still running, or when Omikuji reports the
     * player already drew today. Players with instabuild skip the daily check.
     */
    public void startDraw(ServerPlayer player) {
        if (this.level == null) {
            return;
        }
        long now = this.level.getGameTime();
        // No new draw can start while the previous one is still shaking.
        if (now - this.startTime < DONE) {
            return;
        }
        if (Omikuji.drewToday(player) && !player.getAbilities().instabuild) {
            player.sendOverlayMessage(Component.translatable("message.melrodex.omikuji.already"));
            return;
        }
        this.startTime = now;
        // nextInt(100) yields 0 to 99, so the slip number runs from 1 to 100.
        this.number = 1 + this.level.getRandom().nextInt(100);
        this.drawer = player.getUUID();
        BlockState state = this.getBlockState();
        // Flag 3 notifies neighbours and clients; serverTick later clears the same property.
        this.level.setBlock(this.worldPosition, state.setValue(OmikujiBoxBlock.SHAKING, true), 3);
        this.level.playSound(null, this.worldPosition, ModSounds.OMIKUJI_SHAKE.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        this.sync();
    }

    /**
     * Casts the level to ServerLevel for reveal, so it relies on being ticked with a server level.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, OmikujiBoxBlockEntity box) {
        long age = level.getGameTime() - box.startTime;
        if (box.drawer != null && age >= SHAKE) {
            box.reveal((ServerLevel) level);
        }
        if (state.getValue(OmikujiBoxBlock.SHAKING) && age >= DONE) {
            level.setBlock(pos, state.setValue(OmikujiBoxBlock.SHAKING, false), 3);
        }
    }

    private void reveal(ServerLevel level) {
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(this.drawer);
        // Cleared before the lookup, so a drawer who has left the server gets nothing and the draw
        // is not retried.
        this.drawer = null;
        if (player == null) {
            return;
        }
        Fortune drawn = Fortune.draw(level.getRandom(), player.getLuck());
        // Keeps the rank, readings and lucky fields of the luck-weighted draw but swaps in the
        // number rolled in startDraw. This makes the slip match the number already synced to
        // clients.
        Fortune fortune = new Fortune(this.number, drawn.rank(), drawn.readings(), drawn.lucky());
        ItemStack slip = new ItemStack(ModItems.OMIKUJI.get());
        slip.set(ModDataComponents.FORTUNE.get(), fortune);
        Omikuji.receive(player, fortune);
        // A copy goes to the inventory; if it has no room, a separate copy is dropped at the
        // player. The original slip is sent in the payload.
        if (!player.getInventory().add(slip.copy())) {
            player.drop(slip.copy(), false, Prediction.SERVER_ONLY);
        }
        Net.toPlayer(player, new OmikujiPayload(slip));
        double x = this.worldPosition.getX() + 0.5;
        double y = this.worldPosition.getY() + 1.1;
        double z = this.worldPosition.getZ() + 0.5;
        level.playSound(null, this.worldPosition, ModSounds.OMIKUJI_DRAW.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        // Rank 0 grants the advancement with its own sound plus gold and petal particles. A curse
        // fortune gets smoke, and any other rank gets a smaller sparkle.
        if (fortune.rank() == 0) {
            ModAdvancements.grant(player, "daikichi");
            level.playSound(null, this.worldPosition, ModSounds.OMIKUJI_DAIKICHI.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            level.sendParticles(ModParticles.GOLD_SPARKLE.get(), x, y, z, 40, 0.35, 0.3, 0.35, 0.12);
            level.sendParticles(ModParticles.UME_PETAL.get(), x, y + 1.0, z, 20, 0.8, 0.4, 0.8, 0.02);
        } else if (fortune.isCurse()) {
            level.playSound(null, this.worldPosition, ModSounds.OMIKUJI_KYO.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            level.sendParticles(ParticleTypes.SMOKE, x, y, z, 12, 0.2, 0.2, 0.2, 0.01);
        } else {
            level.sendParticles(ModParticles.GOLD_SPARKLE.get(), x, y, z, 10, 0.25, 0.2, 0.25, 0.05);
        }
        this.sync();
    }

    /**
     * Flag 2 sends the block update to clients, which carries getUpdatePacket and thus
     * getUpdateTag.
     */
    private void sync() {
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 2);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        CompoundTag tag = new CompoundTag();
        this.saveLegacy(tag, NbtCompat.registries(this.level));
        NbtCompat.write(output, tag);
    }

    /**
     * Only the number is saved, so startTime and drawer return to their defaults after a reload.
     */
    private void saveLegacy(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("Number", this.number);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.loadLegacy(NbtCompat.read(input), input.lookup());
    }

    private void loadLegacy(CompoundTag tag, HolderLookup.Provider registries) {
        this.number = tag.getIntOr("Number", 0);
        // Start is written only by getUpdateTag, so it is read on clients from sync packets; a
        // block loaded from disk keeps its default startTime.
        if (tag.contains("Start")) {
            this.startTime = tag.getLongOr("Start", 0L);
        }
    }

    /**
     * Adds Start to the synced data so clients can time the shake from startTime.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt("Number", this.number);
        tag.putLong("Start", this.startTime);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
