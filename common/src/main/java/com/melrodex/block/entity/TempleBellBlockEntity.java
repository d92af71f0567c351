package com.melrodex.block.entity;

import com.melrodex.fx.Fx;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Temple bell: a strike is broadcast to clients for the swing, and the hit
 * lands {@link #HIT} ticks later, at which point the bell sounds, the impact
 * ring goes up and {@link com.melrodex.newyear.NewYearManager} is
 * notified.
 */
public class TempleBellBlockEntity extends BlockEntity {
    public static final int HIT = 10;
    public static final int COOLDOWN = 50;
    public static final int EVENT_STRIKE = 1;

    /**
     * -2^62 lets the first strike pass the cooldown check, and `now - lastStrike` cannot overflow
     * for any non-negative game time.
     */
    private long lastStrike = -4611686018427387904L;
    /**
     * -1 means no hit is pending; game time is never negative.
     */
    private long pendingHit = -1;
    private UUID striker;

    /** game time the client saw the strike event (render side only) */
    public long clientStrike = -4611686018427387904L;

    public TempleBellBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TEMPLE_BELL.get(), pos, state);
    }

    /** Server: accept a hit from {@code player} (shows a wait message while on cooldown). */
    public void strike(ServerPlayer player) {
        if (level == null) return;
        long now = level.getGameTime();
        // Because HIT (10) is less than COOLDOWN (50), a new strike can never overwrite a hit that
        // has not landed yet.
        if (now - lastStrike < COOLDOWN) {
            player.sendOverlayMessage(Component.translatable("message.melrodex.joya.wait"));
            return;
        }
        lastStrike = now;
        pendingHit = now + HIT;
        striker = player.getUUID();
        // broadcast the swing to every client for the animation offset
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_STRIKE, 0);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  TempleBellBlockEntity be) {
        // Uses >= rather than == so a hit still lands if the due tick was skipped.
        if (be.pendingHit >= 0 && level.getGameTime() >= be.pendingHit) {
            // Cleared before ringing so each strike rings exactly once.
            be.pendingHit = -1;
            be.ring((ServerLevel) level);
        }
    }

    private void ring(ServerLevel level) {
        Vec3 at = Vec3.atBottomCenterOf(worldPosition).add(0, 1, 0);
        level.playSound(null, at.x, at.y, at.z, ModSounds.TEMPLE_BELL_STRIKE.get(),
                SoundSource.BLOCKS, 4.0F, 1.0F);
        level.sendParticles(ModParticles.IMPACT_RING.get(), at.x, at.y, at.z, 1, 0, 0, 0, 0);

        // notify the manager — the block itself rolls nothing
        ServerPlayer player = striker == null ? null
                : level.getServer().getPlayerList().getPlayer(striker);
        NewYearManager.onBellStruck(level, worldPosition, player);
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_STRIKE) {
            if (level != null && level.isClientSide()) {
                clientStrike = level.getGameTime();
                Fx.shake(Vec3.atCenterOf(worldPosition), 1.0F, HIT);
            }
            // Returning true on the server is what makes it forward the event to clients.
            return true;
        }
        return super.triggerEvent(id, param);
    }
}
