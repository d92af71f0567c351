package com.melrodex.kotatsu;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.KotatsuBlock;
import com.melrodex.block.entity.KotatsuBlockEntity;
import com.melrodex.compat.fd.FarmersDelight;
import com.melrodex.dondo.Dondo;
import com.melrodex.network.PopPayload;
import com.melrodex.platform.Platform;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModTags;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.CatSoundVariants;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The kotatsu's rules: its four seats (placement, occupancy and safety), the cats that claim and hold
 * a side, and the warmth itself (the periodic Comfort, dozing off, and the cold it can bring on waking).
 */
public final class Kotatsu {
    /** Seated this long and the kotatsu grants its advancement, and standing up gives a chill. */
    public static final int COZY_TICKS = 600;
    /** Idle this long at night while seated and the drowsiness begins. */
    public static final int DOZE_START = 200;
    /** Length of the drowsiness before the seated player falls asleep. */
    public static final int DOZE_TICKS = 240;

    static final double SEAT_OUT = 0.22;

    /** Lying position's offset out from the block centre. */
    static final double LIE_OUT = 0.62;

    /** Lying height above the block bottom. */
    static final double LIE_Y = 0.15;

    /** Cat position's offset out from the block centre. */
    static final double CAT_OUT = 0.30;

    /**
     * Persistent-data key holding the X, Y, Z and Yaw written by onWake. afterWake reads it and
     * then removes it.
     */
    private static final String WAKE_AT = "melrodex_kotatsu_wake";
    /**
     * onEaten writes this key and the next one using the same literal strings, so a rename must
     * change both places.
     */
    public static final String MIKAN_DAY = "melrodex_mikan_day";
    public static final String MIKAN_COUNT = "melrodex_mikan_count";
    /** Mikan eaten in one day that turn the hands orange. */
    public static final int MIKAN_LIMIT = 10;

    private Kotatsu() {
    }

    public static Vec3 seatPosition(BlockPos pos, Direction side) {
        // The seat sits 0.72 out from the bottom centre, which is 0.22 past the block edge. For
        // example, east of (10,64,5) gives (11.22, 64, 5.5). It is also the stand-up spot after
        // sleeping.
        double out = 0.72;
        return Vec3.atBottomCenterOf(pos).add(side.getStepX() * out, 0, side.getStepZ() * out);
    }

    /** Where a player sleeping at this kotatsu lies. */
    public static Vec3 lyingPosition(BlockPos pos, Direction side) {
        return Vec3.atBottomCenterOf(pos).add(side.getStepX() * LIE_OUT, LIE_Y, side.getStepZ() * LIE_OUT);
    }

    static Vec3 catPosition(BlockPos pos, Direction side) {
        // At 0.30 out, the cat lies within the table's own footprint.
        return Vec3.atBottomCenterOf(pos).add(side.getStepX() * CAT_OUT, 0, side.getStepZ() * CAT_OUT);
    }

    /** A side is seatable iff it isn't connected and the two blocks beside it have no collision. */
    public static boolean isOpenSide(Level level, BlockPos pos, BlockState state, Direction side) {
        // A connected side joins another kotatsu block, so it has no seat.
        if (state.getValue(KotatsuBlock.connection(side))) return false;
        BlockPos seat = pos.relative(side);
        // Both the seat block and the block above it must be free, to make room for a
        // two-block-tall player.
        return level.getBlockState(seat).getCollisionShape(level, seat).isEmpty()
                && level.getBlockState(seat.above()).getCollisionShape(level, seat.above()).isEmpty();
    }

    /** The seat entity on a side, or null if nobody sits there. */
    @Nullable
    static KotatsuSeatEntity seatAt(Level level, BlockPos pos, Direction side) {
        // A 1.5-block inflation reaches seats standing just outside the table. If there are
        // several matches, the first one is used.
        var seats = level.getEntitiesOfClass(KotatsuSeatEntity.class, new AABB(pos).inflate(1.5),
                s -> s.kotatsu().equals(pos) && s.side() == side);
        return seats.isEmpty() ? null : seats.get(0);
    }

    /** Whether a player sleeps at this kotatsu on the given side. */
    static boolean sleeperAt(Level level, BlockPos pos, BlockState state, Direction side) {
        if (!(level.getBlockEntity(pos) instanceof KotatsuBlockEntity be) || be.sleeper() == null) return false;
        Player sleeper = level.getPlayerByUUID(be.sleeper());
        if (sleeper == null || !sleeper.isSleeping() || !pos.equals(sleeper.getSleepingPos().orElse(null))) {
            // This query also writes: a sleeper who is gone, awake or sleeping elsewhere is
            // cleared from the block entity, so freeSide and findCatSpot can free the slot.
            be.setSleeper(null); // stale sleeper: free the slot
            return false;
        }
        // Only the block's facing side counts as the sleeper's side, because fallAsleep turns the
        // block to face the side the player sat on.
        return state.getValue(KotatsuBlock.FACING) == side;
    }

    /** Seated or crouching: take a mikan with an empty hand; otherwise sit down at a free side. */
    public static InteractionResult use(Level level, BlockPos pos, Player player) {
        if (!(level.getBlockEntity(pos) instanceof KotatsuBlockEntity be)) return InteractionResult.PASS;
        boolean riding = player.getVehicle() instanceof KotatsuSeatEntity;
        // A seated or crouching player never sits down through this path. With no mikan or a full
        // hand, the click passes.
        if (riding || player.isSecondaryUseActive()) {
            if (be.mikan() > 0 && player.getMainHandItem().isEmpty()) {
                if (!level.isClientSide()) player.setItemInHand(InteractionHand.MAIN_HAND, be.takeMikan());
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        if (player.isPassenger() || player.isSleeping()) return InteractionResult.PASS;
        // Seats are created only on the server, so the client reports success without choosing a
        // side.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        Direction side = freeSide(level, pos, player);
        if (side == null) {
            player.sendOverlayMessage(Component.translatable("message.melrodex.kotatsu.full"));
            // The click is consumed even when every side is taken.
            return InteractionResult.CONSUME;
        }
        sit((ServerLevel) level, pos, side, player);
        return InteractionResult.CONSUME;
    }

    /** The free, seatable side nearest the player, or null when there is none. */
    @Nullable
    static Direction freeSide(Level level, BlockPos pos, Player player) {
        BlockState state = level.getBlockState(pos);
        // The sides are copied into a mutable list and sorted by distance from each side's seat to
        // the player, so the nearest free side wins.
        var sides = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
        sides.sort(Comparator.comparingDouble(
                s -> seatPosition(pos, s).distanceToSqr(player.position())));
        for (Direction side : sides) {
            if (isOpenSide(level, pos, state, side) && seatAt(level, pos, side) == null
                    && !sleeperAt(level, pos, state, side)) return side;
        }
        return null;
    }

    public static void sit(ServerLevel level, BlockPos pos, Direction side, Player player) {
        // A cat lying on this side gives up its spot.
        if (level.getBlockEntity(pos) instanceof KotatsuBlockEntity be) {
            // The side's claim is removed even when the cat entity is not loaded. The sound plays
            // only when the cat is found.
            UUID cat = be.cats().remove(side);
            if (cat != null && level.getEntity(cat) instanceof Cat c) {
                level.playSound(null, c.blockPosition(),
                        SoundEvents.CAT_SOUNDS.get(CatSoundVariants.SoundSet.CLASSIC)
                                .adultSounds().strayAmbientSound().value(), SoundSource.NEUTRAL, 0.8f, 1.2f);
            }
        }
        KotatsuSeatEntity seat = ModEntities.KOTATSU_SEAT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (seat == null) return;
        seat.setup(pos, side);
        // This gives the first tickDoze comparison a baseline that matches where the player is
        // looking, rather than the seat's default values.
        seat.lastYaw = player.getYRot(); // baseline for idle detection
        seat.lastPitch = player.getXRot();
        level.addFreshEntity(seat);
        // If the player cannot mount, the new seat is removed so that no empty seat is left at
        // this side.
        if (!player.startRiding(seat, true, true)) {
            seat.discard();
            return;
        }
        level.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.9f, 0.8f);
        PopPayload.send(level, player.getEyePosition().add(0, 0.45, 0), "message.melrodex.kotatsu.pop_warm",
                0xFFB46A, 0.9f);
        player.sendOverlayMessage(Component.translatable("message.melrodex.kotatsu.how_to"));
    }

    /** Per-tick seat update: warmth, advancements, dozing, and removal once the seat is no longer valid. */
    static void tickSeat(KotatsuSeatEntity seat) {
        var level = (ServerLevel) seat.level();
        BlockPos pos = seat.kotatsu();
        BlockState state = level.getBlockState(pos);
        // No rider, kotatsu gone, or this side now connected: drop the seat.
        if (seat.getFirstPassenger() == null || !(state.getBlock() instanceof KotatsuBlock)
                || state.getValue(KotatsuBlock.connection(seat.side()))) {
            seat.ejectPassengers();
            seat.discard();
            return;
        }
        // Cozy counts every ridden tick. The advancement and warmth checks run only once a second
        // for players.
        seat.cozy++;
        int drowsy = 0;
        if (seat.getFirstPassenger() instanceof ServerPlayer player) {
            if (seat.tickCount % 20 == 0) {
                warm(player);
                if (seat.cozy >= COZY_TICKS) ModAdvancements.grant(player, "kotatsu");
                if (catCurledUpAt(level, pos)) ModAdvancements.grant(player, "neko");
            }
            drowsy = tickDoze(level, seat, player);
            if (seat.isRemoved()) return; // fell asleep
        }
        // Cozy is rounded down to whole seconds before syncing, so the synced value changes only
        // once a second. For example, 437 becomes 420.
        seat.syncState(seat.cozy / 20 * 20, drowsy);
    }

    private static void warm(ServerPlayer player) {
        // Comfort lasts 240 ticks and is renewed every 20, so it never runs out while seated. It
        // is ambient, shows no particles, and shows its icon.
        player.addEffect(new MobEffectInstance(FarmersDelight.COMFORT, 240, 0, true, false, true));
        if (player.getTicksFrozen() > 0) player.setTicksFrozen(0);
        // Warmth runs once every 20 seat ticks, and this 20-tick window repeats every 100 player
        // ticks, so exactly one call in five falls inside it. That heals 1 health about every 5
        // seconds.
        if (player.tickCount % 100 < 20 && player.getHealth() < player.getMaxHealth()) player.heal(1f);
    }

    /** Standing up after a long warm sit brings a brief chill. */
    static void onStoodUp(KotatsuSeatEntity seat, Player player) {
        // Standing up to fall asleep, or after fewer than COZY_TICKS (600 ticks, 30 seconds),
        // brings no chill.
        if (seat.sleeping || seat.cozy < COZY_TICKS || !(seat.level() instanceof ServerLevel level)) return;
        // The chill lasts 50 ticks, which is 2.5 seconds.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 50, 0, false, false, true));
        PopPayload.send(level, player.getEyePosition().add(0, 0.5, 0), "message.melrodex.kotatsu.pop_brr",
                0x9CD4FF, 1f);
        level.sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 1.2, player.getZ(), 14,
                0.35, 0.4, 0.35, 0.01);
        level.playSound(null, player.blockPosition(), SoundEvents.POWDER_SNOW_STEP, SoundSource.PLAYERS, 0.8f, 1.4f);
    }

    /** Dozing only happens at night in dimensions with a sky. */
    static boolean sleepyTime(ServerLevel level) {
        return level.dimensionType().hasSkyLight() && !level.isBrightOutside();
    }

    /** Counts idle ticks; any looking around, movement, swinging, item use or open menu resets the count.
     * Returns how far into the drowsiness the player is, or 0. */
    private static int tickDoze(ServerLevel level, KotatsuSeatEntity seat, ServerPlayer player) {
        float yaw = player.getYRot();
        float pitch = player.getXRot();
        // wrapDegrees stops a turn across ±180° from reading as a near-360° change. xxa and zza
        // are the strafe and forward inputs, and any container other than the inventory counts as
        // a menu being open.
        boolean fidgeting = Math.abs(Mth.wrapDegrees(yaw - seat.lastYaw)) > 1.5f
                || Math.abs(pitch - seat.lastPitch) > 1.5f
                || player.xxa != 0 || player.zza != 0
                || player.isSwinging() || player.isUsingItem()
                || player.containerMenu != player.inventoryMenu;
        seat.lastYaw = yaw;
        seat.lastPitch = pitch;
        // Daytime, or a dimension without a sky, also resets the count, so dozing never builds up
        // then.
        if (fidgeting || !sleepyTime(level)) {
            seat.idle = 0;
            return 0;
        }
        seat.idle++;
        // Drowsiness starts after DOZE_START (200) idle ticks and sleep comes when it reaches
        // DOZE_TICKS (240), about 22 seconds of stillness in all. Values 1 to 239 are returned as
        // progress.
        int drowsy = seat.idle - DOZE_START;
        if (drowsy <= 0) return 0;
        if (drowsy == 1) player.sendOverlayMessage(Component.translatable("message.melrodex.kotatsu.drowsy"));
        else if (drowsy == 120) player.sendOverlayMessage(Component.translatable("message.melrodex.kotatsu.mom")
                .withStyle(ChatFormatting.GOLD));
        else if (drowsy >= DOZE_TICKS) {
            fallAsleep(level, seat, player);
            return 0;
        }
        return drowsy;
    }

    /** Puts the seated player to sleep at the kotatsu, unless someone else sleeps there or monsters are near. */
    private static void fallAsleep(ServerLevel level, KotatsuSeatEntity seat, ServerPlayer player) {
        BlockPos pos = seat.kotatsu();
        Direction side = seat.side();
        BlockState state = level.getBlockState(pos);
        if (!(level.getBlockEntity(pos) instanceof KotatsuBlockEntity be)) return;
        // Only one player sleeps at a kotatsu. A stale sleeper record does not block the attempt.
        if (be.sleeper() != null && !be.sleeper().equals(player.getUUID())) {
            Player other = level.getPlayerByUUID(be.sleeper());
            if (other != null && other.isSleeping() && pos.equals(other.getSleepingPos().orElse(null))) {
                player.sendOverlayMessage(Component.translatable("message.melrodex.kotatsu.no_room"));
                // Setting idle to DOZE_START restarts drowsiness at 1 on the next tick, so the
                // drowsy message repeats and sleep is tried again 240 ticks later.
                seat.idle = DOZE_START;
                return;
            }
        }
        if (!player.isCreative() && monstersNearby(level, pos, player)) {
            player.sendOverlayMessage(Component.translatable("block.minecraft.bed.not_safe"));
            // Monsters send idle back to zero, so the full 440 ticks must pass again.
            seat.idle = 0;
            return;
        }
        if (state.getValue(KotatsuBlock.FACING) != side) // the sleeping side is stored as the block's facing
            level.setBlock(pos, state.setValue(KotatsuBlock.FACING, side), Block.UPDATE_CLIENTS);
        // This is set before stopRiding so that onStoodUp, which returns early for a sleeping
        // seat, gives no chill if it runs during the dismount.
        seat.sleeping = true;
        player.stopRiding();
        player.startSleeping(pos);
        // Moves the player straight to the lying spot for the block's facing side, which was set
        // just above.
        holdSleeper(player);
        // This lets the server count this sleeper toward skipping the night.
        level.updateSleepingPlayerList();
        // Resting at the kotatsu resets time-since-rest, as a bed does.
        player.resetStat(Stats.CUSTOM.get(Stats.TIME_SINCE_REST));
        PopPayload.send(level, Vec3.atCenterOf(pos).add(side.getStepX(), 0.6, side.getStepZ()),
                "message.melrodex.kotatsu.pop_zzz", 0xC8D8FF, 0.9f);
    }

    private static boolean monstersNearby(ServerLevel level, BlockPos pos, Player player) {
        Vec3 table = Vec3.atBottomCenterOf(pos);
        // Monsters within 8 blocks horizontally and 5 vertically of the table bottom, and only
        // those that would stop this player resting, count.
        return !level.getEntitiesOfClass(Monster.class,
                new AABB(table.x - 8, table.y - 5, table.z - 8, table.x + 8, table.y + 5, table.z + 8),
                m -> m.isPreventingPlayerRest((ServerLevel) player.level(), player)).isEmpty();
    }

    /** Once awake, moves the player to the spot stored by {@link #onWake} if it is free. */
    public static void afterWake(ServerPlayer player) {
        CompoundTag data = Platform.get().getPersistentData(player);
        // While the player still sleeps, the stored spot is kept for a later call.
        if (!data.contains(WAKE_AT) || player.isSleeping()) return;
        CompoundTag tag = data.getCompoundOrEmpty(WAKE_AT);
        // The stored spot is removed before the free check, so a blocked spot is dropped rather
        // than tried again.
        data.remove(WAKE_AT);
        // Adding 0.1 keeps a Y that sits exactly on a block boundary inside the floor-level block.
        // For example, 64.0 becomes 64.1, which is block 64.
        BlockPos feet = BlockPos.containing(tag.getDoubleOr("X", 0.0), tag.getDoubleOr("Y", 0.0) + 0.1, tag.getDoubleOr("Z", 0.0));
        Level level = player.level();
        if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                || !level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()) return;
        // The sync to the client carries the stored yaw with a pitch of 10.
        player.teleportTo(tag.getDoubleOr("X", 0.0), tag.getDoubleOr("Y", 0.0), tag.getDoubleOr("Z", 0.0));
        player.setYRot(tag.getFloatOr("Yaw", 0f));
        player.setYHeadRot(tag.getFloatOr("Yaw", 0f));
        player.connection.teleport(player.getX(), player.getY(), player.getZ(),
                tag.getFloatOr("Yaw", 0f), 10f);
    }

    /** Keeps a player sleeping at a kotatsu in the lying position, and wakes them where sleep isn't allowed. */
    public static void holdSleeper(Player player) {
        BlockPos pos = player.getSleepingPos().orElse(null);
        if (pos == null) return;
        BlockState state = player.level().getBlockState(pos);
        if (!(state.getBlock() instanceof KotatsuBlock)) return;
        // Where the dimension's bed rule forbids sleeping, the player is woken instead of being
        // held in place.
        if (player instanceof ServerPlayer sp && !sp.level().environmentAttributes()
                .getValue(EnvironmentAttributes.BED_RULE, sp.blockPosition())
                .canSleep(sp.level())) {
            sp.stopSleepInBed(false, true);
            return;
        }
        Vec3 lie = lyingPosition(pos, state.getValue(KotatsuBlock.FACING));
        // A squared distance of 1e-6 is 0.001 blocks, so a player already in place is not moved
        // again.
        if (player.position().distanceToSqr(lie) > 1e-6) player.setPos(lie.x, lie.y, lie.z);
    }

    /** On waking at a kotatsu: store where to stand up, and after a real rest maybe catch a cold. */
    public static void onWake(Player player) {
        if (!(player instanceof ServerPlayer sp)) return;
        BlockPos pos = player.getSleepingPos().orElse(null);
        BlockState state = pos == null ? null : player.level().getBlockState(pos);
        if (!(state != null && state.getBlock() instanceof KotatsuBlock)) return;
        Direction side = state.getValue(KotatsuBlock.FACING);
        Vec3 out = seatPosition(pos, side);
        CompoundTag tag = new CompoundTag();
        tag.putDouble("X", out.x);
        tag.putDouble("Y", out.y);
        tag.putDouble("Z", out.z);
        // On standing up, the player faces back toward the table.
        tag.putFloat("Yaw", side.getOpposite().toYRot());
        Platform.get().getPersistentData(player).put(WAKE_AT, tag);
        // Waking before 100 sleep ticks still stores the stand-up spot, but skips the cold check.
        if (player.getSleepTimer() < 100) return;
        ServerLevel level = sp.level();
        // A lying cat, Toshigami, and then Mubyo each prevent the cold, checked in that order.
        // Otherwise the chance is 60%.
        if (catCurledUpAt(level, pos)) {
            player.sendSystemMessage(Component.translatable("message.melrodex.kotatsu.cat_warm")
                    .withStyle(ChatFormatting.GOLD));
        } else if (player.hasEffect(ModEffects.TOSHIGAMI)) {
            player.sendSystemMessage(Component.translatable("message.melrodex.kotatsu.grace_warm")
                    .withStyle(ChatFormatting.GOLD));
        } else if (Dondo.hasMubyo(sp)) {
            player.sendSystemMessage(Component.translatable("message.melrodex.kotatsu.mubyo_warm")
                    .withStyle(ChatFormatting.GOLD));
        } else if (level.getRandom().nextFloat() < 0.6f) {
            // The cold lasts 6000 ticks, which is 5 minutes.
            player.addEffect(new MobEffectInstance(ModEffects.KAZE, 6000, 0, false, true, true));
            ModAdvancements.grant(player, "kaze");
            player.sendSystemMessage(Component.translatable("message.melrodex.kotatsu.caught_cold")
                    .withStyle(ChatFormatting.AQUA));
            sneeze(player);
        }
    }

    /** Whether a cat lies at any side of this kotatsu. */
    private static boolean catCurledUpAt(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof KotatsuBlockEntity be)) return false;
        for (UUID id : be.cats().values()) {
            if (level.getEntity(id) instanceof Cat cat && cat.isLying()) return true;
        }
        return false;
    }

    /** Sneeze particles, sound and pop-up text, with a small push when not riding or sleeping. */
    public static void sneeze(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        Vec3 look = entity.getLookAngle();
        Vec3 nose = entity.getEyePosition().add(look.scale(0.4)).add(0, -0.10, 0);
        level.sendParticles(ParticleTypes.SNEEZE, nose.x, nose.y, nose.z, 6,
                look.x * 0.10, 0.05, look.z * 0.10, 0.05);
        level.playSound(null, entity.blockPosition(), SoundEvents.PANDA_SNEEZE, SoundSource.PLAYERS, 1.0f,
                1.25f + level.getRandom().nextFloat() * 0.2f);
        PopPayload.send(level, entity.getEyePosition().add(0, 0.55, 0),
                "message.melrodex.kotatsu.pop_achoo", 0xFFFFFF, 1.1f);
        // No push is given while riding or sleeping, where it would shift the player out of
        // position.
        if (entity.getVehicle() == null && !entity.isSleeping())
            entity.push(look.x * 0.18, 0.05, look.z * 0.18);
    }

    /** Food eaten: cold-curing food removes the cold; mikan are counted per day. */
    public static void onEaten(ServerPlayer player, ItemStack stack) {
        if (stack.is(ModTags.Items.CURES_COLD) && player.hasEffect(ModEffects.KAZE)) {
            player.removeEffect(ModEffects.KAZE);
            player.sendOverlayMessage(Component.translatable("message.melrodex.kotatsu.cold_cured")
                    .withStyle(ChatFormatting.GREEN));
        }
        if (!stack.is(ModItems.MIKAN.get())) return;
        CompoundTag tag = Platform.get().getPersistentData(player);
        // The day index is the overworld clock divided by 24000. For example, 50000 gives day 2.
        long today = player.level().getOverworldClockTime() / 24000L;
        // Eating on a different day from the stored one restarts the count at 1.
        int count = tag.getLongOr("melrodex_mikan_day", 0) == today ? tag.getIntOr("melrodex_mikan_count", 0) + 1 : 1;
        tag.putLong("melrodex_mikan_day", today);
        tag.putInt("melrodex_mikan_count", count);
        // Only the tenth mikan of a day triggers this, not later ones. KANPI lasts 24000 ticks,
        // which is one day.
        if (count == MIKAN_LIMIT) {
            player.addEffect(new MobEffectInstance(ModEffects.KANPI, 24000, 0, false, false, true));
            ModAdvancements.grant(player, "kanpi");
            player.sendSystemMessage(Component.translatable("message.melrodex.kotatsu.orange_hands")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /** A kotatsu side a cat can lie at. */
    public record Spot(BlockPos kotatsu, Direction side) {}

    /** The nearest free kotatsu side within range of the cat, or null. */
    @Nullable
    static Spot findCatSpot(ServerLevel level, Cat cat, int range) {
        Spot best = null;
        double bestDist = Double.MAX_VALUE;
        var all = new ArrayList<>(KotatsuBlockEntity.loaded(level));
        for (BlockPos pos : all) {
            // The horizontal range is a square of range blocks, while the vertical limit is fixed
            // at 4.
            if (Math.abs(pos.getX() - cat.getX()) > range || Math.abs(pos.getZ() - cat.getZ()) > range) continue;
            if (Math.abs(pos.getY() - cat.getY()) > 4) continue;
            BlockState state = level.getBlockState(pos);
            // A position can still be listed after its block or block entity is gone.
            if (!(state.getBlock() instanceof KotatsuBlock) || !(level.getBlockEntity(pos) instanceof KotatsuBlockEntity be)) continue;
            for (Direction side : Direction.Plane.HORIZONTAL) {
                if (!isOpenSide(level, pos, state, side) || be.cat(side) != null
                        || seatAt(level, pos, side) != null || sleeperAt(level, pos, state, side)) continue;
                double d = catPosition(pos, side).distanceToSqr(cat.position());
                if (d < bestDist) {
                    bestDist = d;
                    best = new Spot(pos.immutable(), side);
                }
            }
        }
        return best;
    }

    /** Claims the spot for the cat unless another cat already holds it. */
    static boolean claim(ServerLevel level, Spot spot, Cat cat) {
        if (!(level.getBlockEntity(spot.kotatsu()) instanceof KotatsuBlockEntity be)) return false;
        UUID current = be.cat(spot.side());
        // The same cat claiming its own spot again succeeds.
        if (current != null && !current.equals(cat.getUUID())) return false;
        be.cats().put(spot.side(), cat.getUUID());
        return true;
    }

    static boolean holds(ServerLevel level, Spot spot, Cat cat) {
        return level.getBlockEntity(spot.kotatsu()) instanceof KotatsuBlockEntity be
                && cat.getUUID().equals(be.cat(spot.side()));
    }

    static void release(ServerLevel level, Spot spot, Cat cat) {
        // Clears the side only when this cat holds it, so it never removes another cat's claim.
        if (level.getBlockEntity(spot.kotatsu()) instanceof KotatsuBlockEntity be
                && cat.getUUID().equals(be.cat(spot.side()))) be.cats().remove(spot.side());
    }

    /** The kotatsu was removed: unseat everyone at it. */
    public static void onRemoved(Level level, BlockPos pos) {
        // Uses the same 1.5-block reach as seatAt, so every seat at the table is found.
        for (KotatsuSeatEntity seat : level.getEntitiesOfClass(KotatsuSeatEntity.class, new AABB(pos).inflate(1.5),
                s -> s.kotatsu().equals(pos))) {
            seat.ejectPassengers();
            seat.discard();
        }
    }
}
