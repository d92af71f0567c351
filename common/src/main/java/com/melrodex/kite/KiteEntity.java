package com.melrodex.kite;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.dream.Hatsuyume;
import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.NbtCompat;
import com.melrodex.util.PlayerData;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A kite on its string, tethered to the player holding the kite item. Its flight is computed
 * server-side each tick from the owner's position and movement and the level's {@link Wind}.
 */
public class KiteEntity extends Entity {

    /**
     * The owner is stored as a runtime entity id, not saved with the entity. After a reload it
     * reads as -1, owner() returns null, and the kite is discarded on its first server tick.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(KiteEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> DESIGN =
            SynchedEntityData.defineId(KiteEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> LENGTH =
            SynchedEntityData.defineId(KiteEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LIFT =
            SynchedEntityData.defineId(KiteEntity.class, EntityDataSerializers.FLOAT);

    /** Minimum and maximum string length, adjusted in even steps with use / shift-use. */
    public static final float MIN_LENGTH = 4.0F;
    public static final float MAX_LENGTH = 48.0F;
    public static final float STEP = 6.0F;

    /** Height above the anchor at which high-flight effects begin. */
    static final double HIGH = 24.0;
    private static final String WISH_DAY = "melrodex_kite_wish_day";

    private int highTicks;
    private int slackTicks;

    /** Kite designs. */
    public static final byte KOTOBUKI = 0;
    public static final byte YAKKO = 1;

    public KiteEntity(EntityType<? extends KiteEntity> type, Level level) {
        super(type, level);
        // The position is set directly each tick with no collision, so ground clearance is
        // enforced by hand below.
        this.noPhysics = true;
    }

    void setup(Player owner, byte design) {
        this.entityData.set(OWNER, owner.getId());
        this.entityData.set(DESIGN, design);
        this.entityData.set(LENGTH, STEP);
    }

    @Nullable
    public Player owner() {
        return level().getEntity(entityData.get(OWNER)) instanceof Player p ? p : null;
    }

    public byte design() {
        return entityData.get(DESIGN);
    }

    /** String length in blocks. */
    public float length() {
        return entityData.get(LENGTH);
    }

    /** 0..1 — how firmly the kite is lifted. */
    public float lift() {
        return entityData.get(LIFT);
    }

    void setLength(float length) {
        entityData.set(LENGTH, Mth.clamp(length, MIN_LENGTH, MAX_LENGTH));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(DESIGN, KOTOBUKI);
        builder.define(LENGTH, STEP);
        builder.define(LIFT, 0.0F);
    }

    /** Where the string is held. */
    static Vec3 anchor(Player owner) {
        return owner.position().add(0.0, owner.getBbHeight() * 0.62, 0.0);
    }

    static boolean holdsKite(Player player) {
        return player.getMainHandItem().getItem() instanceof KiteItem
                || player.getOffhandItem().getItem() instanceof KiteItem;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        ServerLevel level = (ServerLevel) level();
        Player owner = owner();
        // 4096 is 64 blocks squared.
        if (owner == null || !owner.isAlive() || owner.level() != level
                || !holdsKite(owner) || owner.distanceToSqr(this) > 4096.0) {
            discard();
            return;
        }
        Vec3 anchor = anchor(owner);
        Vec3 wind = Wind.at(level, getY(), level.getSeed());
        // What's moving the kite is the wind acting on it, plus the air it flies through as you
        // run (when riding, the vehicle's movement counts instead).
        Vec3 run = owner.getKnownMovement().multiply(1.0, 0.0, 1.0);
        if (owner.getVehicle() != null) {
            run = owner.getVehicle().getDeltaMovement().multiply(1.0, 0.0, 1.0);
        }
        // Own movement counts as oncoming air, scaled by 2.2. Standing still, the airspeed is the
        // wind alone. Running against the wind adds to it.
        Vec3 air = wind.subtract(run.scale(2.2));
        double airspeed = air.length();

        // Lift ramps with how fast the kite moves through the air — a standstill drops it,
        // running across the wind sails it.
        float lift = (float) Mth.clamp((airspeed - 0.05) / 0.30, 0.0, 1.0);
        // Smoothstep 3t² − 2t³, for example 0.25 → 0.156. The synced LIFT eases toward this by 10%
        // a tick, while the slack and sound checks below use this raw value.
        lift = lift * lift * (3.0F - 2.0F * lift);
        entityData.set(LIFT, Mth.lerp(0.1F, entityData.get(LIFT), lift));

        // Settle on the string tension sphere around the anchor, leaning into the wind.
        double angle = Math.toRadians(4.0F + 68.0F * entityData.get(LIFT));
        // Falls back to +X so there is still a direction to lean in when the air is still.
        Vec3 downwind = airspeed > 1.0e-4 ? air.normalize() : new Vec3(1.0, 0.0, 0.0);
        double length = length();
        Vec3 target = anchor.add(downwind.scale(Math.cos(angle) * length))
                .add(0.0, Math.sin(angle) * length, 0.0);
        // Keep it out of the ground.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(target.x), Mth.floor(target.z));
        if (target.y < ground + 0.2) {
            target = new Vec3(target.x, ground + 0.2, target.z);
        }

        Vec3 pos = position();
        // The id offset puts each kite's wobble in a different phase.
        double t = level.getGameTime() + getId() * 13;
        Vec3 wobble = new Vec3(Math.sin(t * 0.11) * 0.04, Math.sin(t * 0.07 + 1.0) * 0.03,
                Math.cos(t * 0.09) * 0.04).scale(0.4 + lift);
        // Damped spring: keeps 78% of the last velocity and closes 6% of the gap to the target
        // each tick.
        Vec3 velocity = getDeltaMovement().scale(0.78)
                .add(target.subtract(pos).scale(0.06))
                .add(wobble);
        Vec3 next = pos.add(velocity);
        // Hard string: never beyond the tether.
        Vec3 fromAnchor = next.subtract(anchor);
        if (fromAnchor.length() > length) {
            next = anchor.add(fromAnchor.normalize().scale(length));
        }
        // Velocity is reset to the actual, possibly clamped, step so a clamped move doesn't keep
        // pushing outward.
        setDeltaMovement(next.subtract(pos));
        setPos(next);

        double height = getY() - anchor.y;
        // No wind → it sags into the grass; after a beat, say so.
        if (height < 1.5 && lift < 0.15) {
            // Fires once per slack stretch, after 40 ticks. The counter keeps climbing, so nothing
            // repeats until it resets.
            if (++slackTicks == 40 && owner instanceof ServerPlayer sp) {
                sp.sendOverlayMessage(Component.translatable("message.melrodex.kite.no_wind"));
            }
        } else {
            slackTicks = 0;
        }
        if (tickCount % 40 == 0 && lift > 0.3) {
            level.playSound(null, getX(), getY(), getZ(), ModSounds.KITE_FLUTTER.get(),
                    SoundSource.PLAYERS, 0.4F + lift * 0.4F, 0.9F + random.nextFloat() * 0.2F);
        }

        if (height >= HIGH) {
            highTicks++;
            if (owner instanceof ServerPlayer sp) {
                if (height >= 32.0) {
                    ModAdvancements.grant(sp, "takoage");
                }
                // Only sustained flight earns a wish.
                if (highTicks == 600) {
                    makeWish(sp);
                }
            }
            // A high kite in a thunderstorm may draw a bolt.
            if (level.isThundering() && random.nextInt(1800) == 0) {
                struckByStorm(level, owner);
            }
        } else {
            highTicks = 0;
        }
    }

    /** After sustained flight at height: one wish per player per day. */
    private void makeWish(ServerPlayer player) {
        // Wishes are granted only during the first days of the year.
        if (!Hatsuyume.firstDays(player)) {
            return;
        }
        long day = player.level().getOverworldClockTime() / 24000L;
        // The stored value is day + 1, so the default 0 never matches day 0. For example, clock
        // time 30000 is day 1 and stores 2.
        if (PlayerData.of(player).getLongOr(WISH_DAY, 0L) == day + 1L) {
            return;
        }
        PlayerData.of(player).putLong(WISH_DAY, day + 1L);
        player.addEffect(new MobEffectInstance(MobEffects.LUCK, 24000, 0, true, true, true));
        player.sendSystemMessage(Component.translatable("message.melrodex.kite.wish")
                .withStyle(ChatFormatting.GOLD));
        ServerLevel level = player.level();
        PopPayload.send(level, position().add(0.0, 1.2, 0.0),
                "message.melrodex.kite.pop_wish", 0xFFE47A, 1.4F);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), getX(), getY(), getZ(),
                40, 0.8, 0.8, 0.8, 0.08);
    }

    /** Struck by lightning: a visual bolt, the owner is hurt, and the kite is lost. */
    private void struckByStorm(ServerLevel level, Player owner) {
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (bolt != null) {
            bolt.snapTo(getX(), getY(), getZ());
            // The bolt is only visual; the owner's damage is applied separately below.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        owner.hurt(level.damageSources().lightningBolt(), 2.0F);
        owner.sendSystemMessage(Component.translatable("message.melrodex.kite.lightning")
                .withStyle(ChatFormatting.YELLOW));
        ModAdvancements.grant(owner, "franklin");
        // Drops a kite of this design at the kite's position, then removes at most one matching
        // kite from the owner's inventory.
        spawnAtLocation(level, new ItemStack(design() == YAKKO
                ? ModItems.KITE_YAKKO.get() : ModItems.KITE_KOTOBUKI.get()));
        owner.getInventory().clearOrCountMatchingItems(
                s -> s.getItem() instanceof KiteItem k && k.design() == design(), 1, owner.inventoryMenu.getCraftSlots());
        discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The kite ignores all damage.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 160.0 * 160.0;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        loadLegacy(NbtCompat.read(input));
    }

    /**
     * Nothing is persisted here, which is why the owner is lost on reload.
     */
    private void loadLegacy(CompoundTag tag) {
        // no additional state
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        CompoundTag tag = new CompoundTag();
        saveLegacy(tag);
        NbtCompat.write(output, tag);
    }

    private void saveLegacy(CompoundTag tag) {
        // see loadLegacy — no additional state
    }
}
