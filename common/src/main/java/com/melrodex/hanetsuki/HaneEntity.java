package com.melrodex.hanetsuki;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.fx.Fx;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.NbtCompat;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoveSimulationType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The hanetsuki shuttlecock in flight: hit back and forth with a hagoita,
 * counting the rally until it lands.
 */
public class HaneEntity extends Entity {

    /**
     * Subtracted from vertical speed every tick, after drag.
     */
    public static final double GRAVITY = 0.032;
    /** Per-tick velocity multiplier. */
    public static final double DRAG = 0.97;
    /**
     * Falling speed is capped at this many blocks per tick.
     */
    public static final double TERMINAL = 0.42;
    /**
     * Sent through broadcastEntityEvent. These ids must differ from those the base class handles,
     * or hits would trigger other effects.
     */
    public static final byte EVENT_HIT = 60;
    public static final byte EVENT_PERFECT = 61;
    private static final EntityDataAccessor<Integer> DATA_RALLY = SynchedEntityData.defineId(HaneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_SMASH = SynchedEntityData.defineId(HaneEntity.class, EntityDataSerializers.BOOLEAN);

    /** How the bat met the shuttlecock. */
    public enum Shot {
        /** The opening strike; resets the rally. */
        SERVE,
        /** Struck low, near the hitter's feet. */
        WEAK,
        /** An ordinary hit. */
        GOOD,
        /** Struck around eye height: the smash. */
        PERFECT
    }

    /** Everyone who has hit or joined this flight, in order. */
    private final Set<UUID> players = new LinkedHashSet<>();
    private @Nullable UUID lastHitter;
    private int sinceHit;
    /** Cleared whenever the shuttlecock is hit. */
    @Nullable UUID fumbledBy;
    /** Client-side orientation of the flight path, smoothed each tick for rendering. */
    public float flightYaw, flightPitch, prevFlightYaw, prevFlightPitch;
    /** Client-side: a hit whose rally count waits for the synced rally value. */
    private boolean countPending, countPendingPerfect;

    public HaneEntity(EntityType<? extends HaneEntity> type, Level level) {
        super(type, level);
    }

    /** Spawns a shuttlecock in front of the hitter and serves it. */
    public static HaneEntity serve(ServerLevel level, LivingEntity server) {
        HaneEntity hane = new HaneEntity(ModEntities.HANE.get(), level);
        Vec3 look = server.getLookAngle();
        // Appears 0.7 blocks ahead of the server along the look direction and 0.2 below eye
        // height.
        hane.snapTo(server.getX() + look.x * 0.7, server.getEyeY() - 0.2, server.getZ() + look.z * 0.7, 0, 0);
        level.addFreshEntity(hane);
        hane.hit(server, look, Shot.SERVE);
        return hane;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_RALLY, 0);
        builder.define(DATA_SMASH, false);
    }

    public int rally() { return entityData.get(DATA_RALLY); }

    public boolean isSmash() { return entityData.get(DATA_SMASH); }

    public @Nullable UUID lastHitter() { return lastHitter; }

    public int sinceHit() { return sinceHit; }

    /** Adds a participant to this flight; hitters are added by {@link #hit}. */
    public void join(UUID uuid) { players.add(uuid); }

    /**
     * Judges a hit by the shuttlecock's height: near the attacker's eyes is
     * perfect, below their waist is weak, anything else is good.
     */
    public Shot judge(LivingEntity attacker) {
        // Example: feet at 64 and eyes at 65.62. A perfect hit lies between 64.87 and 66.07, a
        // weak one below 64.6, and a good one in the gaps.
        double over = getY() - attacker.getEyeY();
        if (over >= -0.75 && over <= 0.45) return Shot.PERFECT;
        return getY() < attacker.getY() + 0.6 ? Shot.WEAK : Shot.GOOD;
    }

    /**
     * Sends the shuttlecock along the horizontal look direction with speed and
     * lift depending on the shot, and updates the rally.
     */
    public void hit(LivingEntity attacker, Vec3 look, Shot shot) {
        Vec3 toward = new Vec3(look.x, 0, look.z);
        // Looking nearly straight up or down leaves no horizontal direction. Normalizing that
        // would fail, so the shot goes toward +Z.
        toward = toward.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : toward.normalize();
        // Stronger shots fly flatter and faster. A perfect hit goes 0.50 forward and 0.36 up; a
        // weak one goes 0.25 forward and 0.62 up.
        double forward = switch (shot) {
            case SERVE -> 0.34;
            case WEAK -> 0.25;
            case GOOD -> 0.38;
            case PERFECT -> 0.50;
        };
        double lift = switch (shot) {
            case SERVE -> 0.56;
            case WEAK -> 0.62;
            case GOOD -> 0.50;
            case PERFECT -> 0.36;
        };
        setDeltaMovement(toward.scale(forward).add(0, lift, 0));
        // Pushes the new velocity to clients at once, since they simulate the flight as well.
        needsSync = true;
        lastHitter = attacker.getUUID();
        players.add(attacker.getUUID());
        fumbledBy = null;
        sinceHit = 0;
        // A serve starts the count at 0; every other hit adds one.
        entityData.set(DATA_RALLY, shot == Shot.SERVE ? 0 : rally() + 1);
        // Equality means the advancement fires once per flight, when the tenth return lands. It
        // goes to every participant currently in this level.
        if (rally() == 10 && level() instanceof ServerLevel rallyLevel) {
            for (UUID participant : players) {
                if ((Object) rallyLevel.getPlayerByUUID(participant) instanceof Player p) {
                    ModAdvancements.grant(p, "rally");
                }
            }
        }
        // Synched so clients can draw the smash sparkle trail.
        entityData.set(DATA_SMASH, shot == Shot.PERFECT);
        if (level() instanceof ServerLevel server) {
            server.broadcastEntityEvent(this, shot == Shot.PERFECT ? EVENT_PERFECT : EVENT_HIT);
            server.playSound(null, getX(), getY(), getZ(),
                    shot == Shot.PERFECT ? ModSounds.HANETSUKI_PERFECT.get() : ModSounds.HANETSUKI_HIT.get(),
                    SoundSource.PLAYERS, 1, shot == Shot.WEAK ? 0.85f : 0.95f + random.nextFloat() * 0.1f);
        }
    }

    @Override
    public MoveSimulationType getMoveSimulationType() {
        // Client and server both simulate the flight.
        return MoveSimulationType.SERVER_AND_CLIENT;
    }

    @Override
    public void tick() {
        super.tick();
        sinceHit++;
        // Drag comes before gravity. From rest, vertical speed becomes -0.032, then about -0.063,
        // and so on down to the -0.42 cap.
        Vec3 v = getDeltaMovement().scale(DRAG).add(0, -GRAVITY, 0);
        if (v.y < -TERMINAL) v = new Vec3(v.x, -TERMINAL, v.z);
        setDeltaMovement(v);
        move(MoverType.SELF, v);
        if (level().isClientSide()) {
            // point the shuttlecock along its direction of travel
            prevFlightYaw = flightYaw;
            prevFlightPitch = flightPitch;
            Vec3 d = getDeltaMovement();
            // Near zero speed, atan2 gives jittery angles, so the last orientation is kept.
            if (d.lengthSqr() > 1.0E-5) {
                float yaw = (float) Math.toDegrees(Mth.atan2(d.x, d.z));
                float pitch = (float) Math.toDegrees(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
                // Turns at most 18 degrees of yaw and 12 of pitch per tick, which smooths sharp
                // reversals after a hit.
                flightYaw = Mth.approachDegrees(flightYaw, yaw, 18f);
                flightPitch = Mth.approachDegrees(flightPitch, pitch, 12f);
            }
            if (isSmash() && sinceHit < 12) {
                level().addParticle(ModParticles.GOLD_SPARKLE.get(), getX(), getY(), getZ(), 0, 0, 0);
            }
            return;
        }
        // Lands on the ground, on a downward collision, or on a wall once the
        // three-tick grace after a hit is over.
        if (onGround() || (horizontalCollision && sinceHit > 3) || (verticalCollision && v.y < 0)) {
            land((ServerLevel) level());
        } else if (tickCount > 1200 || getY() < level().getMinY()) {
            dropAndDiscard(); // flying too long or fell out of the world
        }
    }

    /** Reports the landing and drops the shuttlecock as an item. */
    private void land(ServerLevel level) {
        level.playSound(null, getX(), getY(), getZ(), ModSounds.HANETSUKI_LAND.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
        Hanetsuki.onLanded(level, this, position(), lastHitter, players, rally());
        dropAndDiscard();
    }

    /** Replaces the entity with a hane item at its position. */
    private void dropAndDiscard() {
        // Spawned slightly raised so the item doesn't start inside the floor.
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 0.1, getZ(), new ItemStack(ModItems.HANE.get()));
        item.setDefaultPickUpDelay();
        level().addFreshEntity(item);
        discard();
    }

    /**
     * Hitting with a hagoita returns the shuttlecock; anything else just pushes
     * it. The attack itself never deals damage.
     */
    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        if (!level().isClientSide() && attacker instanceof Player player) {
            if (player.getMainHandItem().is(ModItems.HAGOITA.get())) {
                // ignore hits right after the previous one
                if (sinceHit > 3) hit(player, player.getLookAngle(), judge(player));
            } else {
                setDeltaMovement(getDeltaMovement().add(player.getLookAngle().scale(0.2)));
            }
        }
        // Returning true skips normal attack handling, so no damage is ever dealt.
        return true;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Unknown event ids go to the base class unchanged.
        if (id != EVENT_HIT && id != EVENT_PERFECT) {
            super.handleEntityEvent(id);
            return;
        }
        boolean perfect = id == EVENT_PERFECT;
        for (int i = 0, max = perfect ? 14 : 5; i < max; i++) {
            level().addParticle(perfect ? ModParticles.GOLD_SPARKLE.get() : ModParticles.MOCHI_BIT.get(),
                    getX(), getY(), getZ(), (random.nextDouble() - 0.5) * 0.25, (random.nextDouble() - 0.2) * 0.2,
                    (random.nextDouble() - 0.5) * 0.25);
        }
        if (perfect) Fx.popText(position().add(0, 0.6, 0), "hanetsuki.melrodex.kan", 0xFFE08A, 0x5A2A00, 0.8f);
        // The rally count is shown once the synced rally value arrives.
        countPending = true;
        countPendingPerfect = perfect;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (DATA_RALLY.equals(accessor) && countPending) {
            countPending = false;
            // Show the rally count once it reaches two.
            int rally = rally();
            // When the perfect text takes the 0.6 slot, the count moves up to 1.0 so the two don't
            // overlap.
            if (rally >= 2) Fx.popCount(position().add(0, countPendingPerfect ? 1.0 : 0.6, 0), rally);
        }
    }

    @Override
    public boolean isPickable() {
        return true; // needed so players can hit it
    }

    @Override
    public float getPickRadius() {
        return 0.35f;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Drawn only within 96 blocks.
        return distance < 96 * 96;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        loadLegacy(NbtCompat.read(tag));
    }

    private void loadLegacy(CompoundTag tag) {
        // Without a stored hitter, the current value is kept.
        if (tag.read("LastHitter", UUIDUtil.CODEC).isPresent()) {
            lastHitter = tag.read("LastHitter", UUIDUtil.CODEC).orElse(null);
        }
        for (Tag t : tag.getListOrEmpty("Players")) {
            players.add(NbtCompat.uuid(t));
        }
        // Only hitter, participants and rally are restored. Smash, fumbledBy and sinceHit start
        // fresh.
        entityData.set(DATA_RALLY, tag.getIntOr("Rally", 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        CompoundTag out = new CompoundTag();
        saveLegacy(out);
        NbtCompat.write(tag, out);
    }

    private void saveLegacy(CompoundTag tag) {
        if (lastHitter != null) tag.store("LastHitter", UUIDUtil.CODEC, lastHitter);
        ListTag list = new ListTag();
        for (UUID uuid : players) list.add(NbtCompat.uuidTag(uuid));
        tag.put("Players", list);
        tag.putInt("Rally", rally());
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Never takes damage and always reports false.
        if (isInvulnerableToBase(source)) return false;
        markHurt();
        return false;
    }
}
