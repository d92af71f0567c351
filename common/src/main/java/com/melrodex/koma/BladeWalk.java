package com.melrodex.koma;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.shishimai.Shishimai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side state of the blade walk: a spinning koma in the offhand walked along a sword
 * in the main hand, judged from the tricks the client reports.
 */
public final class BladeWalk {

    /** The koma reached the tip of the blade. */
    public static final byte TIP = 1;

    /** The walk was completed. */
    public static final byte DONE = 2;

    /** The koma fell off the blade. */
    public static final byte FELL = 3;

    /** Any other trick — the walk ends. */
    public static final byte ABORT = 4;

    /**
     * Longest a walk may run, in ticks: 600 ticks is 30 seconds at 20 ticks per second. tick drops
     * any walk older than this.
     */
    private static final int LIMIT = 600; // longest walk, in ticks

    /**
     * One walk per player, keyed by UUID. Entries live only in memory, so forget and clear are the
     * only ways to drop them besides tick and onTrick.
     */
    private static final Map<UUID, Walk> WALKS = new HashMap<>();

    /**
     * Per player, the since value of the last spin that was applauded. A repeat walk on the same
     * spin pays no tips.
     */
    private static final Map<UUID, Long> APPLAUDED = new HashMap<>();

    private BladeWalk() {
    }

    /** A walk in progress: its start time and whether the tip was reached. */
    private static final class Walk {
        final long start;
        boolean tip;

        Walk(long start) {
            this.start = start;
        }
    }

    /** A walk can start with a sword in the main hand and a standing spin in the offhand. */
    public static boolean canStart(Player player) {
        KomaSpin spin = KomaItem.spin(player.getOffhandItem());
        return player.getMainHandItem().is(ItemTags.SWORDS)
                && spin != null
                && spin.standing(player.level().getGameTime());
    }

    /** Begins a walk and plays the landing sound in front of the player. */
    public static void start(ServerPlayer player) {
        // put replaces any walk already running, so a restart resets the clock and clears the tip
        // flag.
        WALKS.put(player.getUUID(), new Walk(player.level().getGameTime()));
        Vec3 at = player.getEyePosition().add(player.getLookAngle().scale(0.7));
        player.level().playSound(null, at.x, at.y, at.z, ModSounds.KOMA_LAND.get(), SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    public static boolean walking(Player player) {
        return WALKS.containsKey(player.getUUID());
    }

    /** Judges a reported trick against the walk state and settles it. */
    public static void onTrick(ServerPlayer player, byte kind, float along) {
        // Only FELL reads along, but it is cleaned before the walk lookup, so every path sees a
        // finite value.
        if (!Float.isFinite(along)) {
            along = 0.0f; // a malformed value never NaNs the fall position
        }
        Walk walk = WALKS.get(player.getUUID());
        if (walk == null) {
            return; // nothing armed
        }
        long now = player.level().getGameTime();
        switch (kind) {
            case TIP -> {
                // A tip reported within 10 ticks of the start is ignored, and the walk keeps
                // running.
                if (now - walk.start >= 10) {
                    walk.tip = true;
                }
            }
            case DONE -> {
                // The walk is removed before the checks, so a DONE that fails them still ends the
                // walk. Success needs the tip, at least 25 ticks, and the sword and standing spin
                // still held.
                WALKS.remove(player.getUUID());
                if (walk.tip && now - walk.start >= 25 && canStart(player)) {
                    done(player);
                }
            }
            case FELL -> {
                WALKS.remove(player.getUUID());
                // Clamped to 0..1, which keeps the drop point inside the range fell computes.
                fell(player, Math.max(0.0f, Math.min(1.0f, along)));
            }
            default -> {
                WALKS.remove(player.getUUID());
            }
        }
    }

    /** Drops walks whose player left, died, lost the setup or ran past the limit. */
    public static void tick(MinecraftServer server) {
        if (WALKS.isEmpty()) {
            return;
        }
        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (UUID id : new ArrayList<>(WALKS.keySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            Walk walk = WALKS.get(id);
            // The player is null once offline. Losing the sword or the standing spin ends the walk
            // as surely as running past LIMIT.
            if (player == null || !player.isAlive() || !canStart(player)
                    || player.level().getGameTime() - walk.start > LIMIT) {
                WALKS.remove(id);
            }
        }
    }

    public static void forget(UUID player) {
        WALKS.remove(player);
        APPLAUDED.remove(player);
    }

    public static void clear() {
        WALKS.clear();
        APPLAUDED.clear();
    }

    /**
     * A completed walk: advancement, pop, sparkles and chime, and applause tips that are
     * paid only once per spin of the koma.
     */
    private static void done(ServerPlayer player) {
        ServerLevel level = player.level();
        Vec3 at = player.getEyePosition().add(player.getLookAngle().scale(0.8));
        ModAdvancements.grant(player, "hawatari");
        PopPayload.send(level, at.add(0, 0.5, 0), "message.melrodex.koma.pop_omigoto", 0xFFE070, 1.3f);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), at.x, at.y, at.z, 16, 0.3, 0.2, 0.3, 0.05);
        level.playSound(null, at.x, at.y, at.z, ModSounds.TOSHIGAMI_CHIME.get(), SoundSource.PLAYERS, 0.5f, 1.3f);
        KomaSpin spin = KomaItem.spin(player.getOffhandItem());
        Long since = spin == null ? null : spin.since();
        // A repeat means this spin's since value equals the one last applauded. A spin with no
        // since value is never recorded, so it never counts as a repeat.
        boolean again = since != null && since.equals(APPLAUDED.get(player.getUUID()));
        if (since != null) {
            APPLAUDED.put(player.getUUID(), since);
        }
        // A repeat passes 0 as the last argument, so the same spin pays tips only once.
        int tips = Shishimai.applause(player, 10.0, again ? 0.0f : 0.6f);
        player.sendOverlayMessage(Component.translatable(
                tips > 0 ? "message.melrodex.koma.hawatari_tips" : "message.melrodex.koma.hawatari",
                tips).withStyle(ChatFormatting.GOLD));
    }

    /** The koma fell off the blade: it drops as an entity where it fell and leaves the offhand. */
    private static void fell(ServerPlayer player, float along) {
        ItemStack off = player.getOffhandItem();
        KomaSpin spin = KomaItem.spin(off);
        if (spin == null) {
            return;
        }
        ServerLevel level = player.level();
        Vec3 look = player.getLookAngle();
        // The sideways axis is look × up. Looking straight up or down makes it nearly zero, so +X
        // is used instead of normalising it.
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 eye = player.getEyePosition();
        // along 0 puts the drop 0.6 ahead and 0.3 to the side. along 1 puts it 1.3 ahead and 0.2
        // to the other side. It is always 0.3 below the eye.
        Vec3 at = eye.add(look.scale(0.6 + 0.7 * along))
                .add(right.scale(0.3 - 0.5 * along))
                .add(0, -0.3, 0);
        // Keep the drop point out of walls.
        BlockHitResult wall = level.clip(new ClipContext(eye, at,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (wall.getType() != HitResult.Type.MISS) {
            // On a hit, the point is pulled back 0.3 from the hit toward the eye, so the item is
            // not spawned inside the block.
            at = wall.getLocation().add(eye.subtract(wall.getLocation()).normalize().scale(0.3));
        }
        // A single item goes into the world, while the whole offhand slot is emptied below.
        ItemStack top = off.copyWithCount(1);
        top.remove(ModDataComponents.KOMA_SPIN.get()); // the dropped item carries no spin data
        // The entity receives the spin's omega at this tick.
        KomaEntity.drop(level, at, look.scale(0.04), top, spin.omegaAt(level.getGameTime()), player);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        PopPayload.send(level, at.add(0, 0.4, 0), "message.melrodex.koma.pop_poro", 0xFFFFFF, 0.8f);
    }

}
