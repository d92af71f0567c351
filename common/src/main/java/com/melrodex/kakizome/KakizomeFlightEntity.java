/*
 * Burning calligraphy sheet that rises from a pyre. Kakizome.burn creates it and calls setup and
 * then setBurner; setup puts the sheet and start time into synced data and picks the lift factor
 * and a first upward velocity. On the server each tick blends fading lift, height-dependent wind
 * and sway into the velocity and moves the entity. It also tracks the peak height above baseY.
 * Once burn progress reaches 1, finish pays experience if the peak is at least HIGH and
 * NewYearData.raiseHand accepts the author, then discards the entity. Clients only use the synced
 * start time to draw flames at the burning edge.
 */
package com.melrodex.kakizome;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.kite.Wind;
import com.melrodex.network.PopPayload;
import com.melrodex.newyear.NewYearData;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.NbtCompat;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * 焚き上げられた書初め。燃えながら風に乗って昇り、燃え尽きるまでに {@value #HIGH} ブロック以上
 * 昇れば、書いた人に一度だけ経験値を与え、祝いの演出を出す。
 */
public class KakizomeFlightEntity extends Entity {

    /**
     * Synced so clients can read the sheet through sheet().
     */
    private static final EntityDataAccessor<ItemStack> SHEET =
            SynchedEntityData.defineId(KakizomeFlightEntity.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Game time at setup, synced so burn progress is the same on client and server.
     */
    private static final EntityDataAccessor<Long> START =
            SynchedEntityData.defineId(KakizomeFlightEntity.class, EntityDataSerializers.LONG);

    /** 燃え尽きるまでの tick 数（4.5 秒）。 */
    public static final int BURN_TICKS = 90;
    /** 高く昇ったとみなす高さ（ブロック）。 */
    public static final double HIGH = 10.0;

    /**
     * Pyre base height; lift, wind and reward heights are all measured from it.
     */
    private double baseY;
    /**
     * Peak Y, starting at baseY, so the reward uses the highest point and not where the sheet
     * ends.
     */
    private double maxY;
    /**
     * Scales both the first rise speed and the lift on each tick.
     */
    private float heat = 1.0F;
    /**
     * Random lift factor chosen in setup.
     */
    private float lift = 1.0F;
    /**
     * Player credited in messages; when null, finish falls back to the nearest player.
     */
    private UUID burner;

    public KakizomeFlightEntity(EntityType<? extends KakizomeFlightEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    void setup(ItemStack copy, double baseY, float heat) {
        this.entityData.set(SHEET, copy);
        this.entityData.set(START, this.level().getGameTime());
        this.baseY = baseY;
        this.maxY = baseY;
        this.heat = heat;
        Calligraphy c = copy.get(ModDataComponents.CALLIGRAPHY.get());
        this.lift = (0.8F + this.random.nextFloat() * 0.4F) * (c != null && c.first() ? 1.12F : 1.0F); // 個体差 0.8〜1.2。書初めの日の作は +12%
        // Horizontal jitter of up to ±0.03; vertical 0.18 + 0.2·heat + up to 0.08, so heat 1 gives
        // 0.38 to 0.46 blocks per tick.
        setDeltaMovement((this.random.nextDouble() - 0.5) * 0.06, 0.18 + 0.2 * heat + this.random.nextDouble() * 0.08,
                (this.random.nextDouble() - 0.5) * 0.06);
    }

    public void setBurner(@org.jetbrains.annotations.Nullable UUID burner) {
        this.burner = burner;
    }

    public ItemStack sheet() {
        return this.entityData.get(SHEET);
    }

    public float burn(float partial) {
        // Ticks since START plus partial, over 90, clamped to 0..1; 45 ticks in gives 0.5.
        return Mth.clamp((this.level().getGameTime() - this.entityData.get(START) + partial) / (float) BURN_TICKS, 0.0F, 1.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SHEET, ItemStack.EMPTY);
        builder.define(START, 0L);
    }

    @Override
    public void tick() {
        super.tick();
        float burn = burn(0.0F);

        // Clients only draw particles; all movement and the reward run on the server.
        if (this.level().isClientSide()) {
            this.clientEffects(burn);
            return;
        }
        ServerLevel level = (ServerLevel) this.level();
        double h = this.getY() - this.baseY;
        // 上昇力は高くなると弱まり、燃え尽きに向かって細る
        double lift = (h < HIGH - 1.0 ? 0.028 : 0.012) * this.heat * this.lift * (1.0 - burn * 0.6) - 0.012 * burn * burn;
        // 高さに応じた風の影響
        Vec3 aloft = Wind.at(level, this.getY(), level.getSeed());
        // Wind counts at 60% above 6 blocks and 20% below.
        Vec3 wind = aloft.scale(h > 6.0 ? 0.6 : 0.2);
        Vec3 v = this.getDeltaMovement();
        // The entity id shifts the phase so sheets launched together do not sway in step.
        double sway = Math.sin(this.tickCount * 0.35 + this.getId()) * 0.012;
        // Horizontal speed keeps 88% and takes 12% of the wind; vertical keeps 94% plus lift, so a
        // steady lift of 0.028 levels off near 0.028 / 0.06 ≈ 0.47.
        v = new Vec3(
                v.x * 0.88 + wind.x * 0.12 + sway, v.y * 0.94 + lift, v.z * 0.88 + wind.z * 0.12 - sway * 0.5);
        this.setDeltaMovement(v);
        // Moved directly by setPos, and with noPhysics nothing collides.
        this.setPos(this.getX() + v.x, this.getY() + v.y, this.getZ() + v.z);
        this.maxY = Math.max(this.maxY, this.getY());

        // Fire sound every 10 ticks.
        if (this.tickCount % 10 == 0) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.FIRE_AMBIENT,
                    SoundSource.BLOCKS, 0.5F, 1.4F + this.random.nextFloat() * 0.3F);
        }
        if (burn >= 1.0F) {
            this.finish(level);
        }
    }

    private void finish(ServerLevel level) {
        double height = this.maxY - this.baseY;
        // The burner is looked up by UUID and must be online.
        ServerPlayer player = this.burner == null ? null : level.getServer().getPlayerList().getPlayer(this.burner);
        if (player == null) {
            // Otherwise the nearest player within 48 blocks gets the messages and the advancement.
            Player near = level.getNearestPlayer(this, 48.0);
            if (near instanceof ServerPlayer sp) {
                player = sp;
            }
        }
        Vec3 at = this.position();
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y, at.z, 6, 0.2, 0.2, 0.2, 0.01);

        if (height >= HIGH) {
            Calligraphy c = this.sheet().get(ModDataComponents.CALLIGRAPHY.get());
            // raiseHand decides per author whether this flight pays; if it refuses, the high
            // flight still shows effects and sends the "again" message.
            boolean reward = c != null && NewYearData.get(level).raiseHand(c.author());
            if (reward) {
                // Example: a 14-block peak gives 10 + 20 = 30 xp, doubled to 60 on the kakizome
                // day; 20 blocks or more reaches 60 before doubling, so at most 120.
                int xp = Math.min(60, 10 + (int) ((height - HIGH) * 5.0)); // 1 ブロックごとに +5、上限 60
                if (c.first()) {
                    xp *= 2;
                }   // 書初めの日の作は 2 倍
                ExperienceOrb.award(level, at, xp);
            }
            level.sendParticles(ModParticles.GOLD_SPARKLE.get(), at.x, at.y, at.z, reward ? 30 : 10, 0.6, 0.6, 0.6, 0.1);
            level.playSound(null, at.x, at.y, at.z, ModSounds.TOSHIGAMI_CHIME.get(), SoundSource.AMBIENT, 3.0F, 1.3F);
            PopPayload.send(level, at, "message.melrodex.kakizome.pop_high", 0xFFE08A, 1.2F);
            if (player != null) {
                player.sendSystemMessage(Component.translatable(reward
                        ? "message.melrodex.kakizome.flew_high"
                        : "message.melrodex.kakizome.flew_high_again", Math.round(height))
                        .withStyle(ChatFormatting.GOLD));
                ModAdvancements.grant(player, "te_ga_agaru");
            }
        } else if (player != null) {
            // A peak below the base is reported as 0.
            player.sendSystemMessage(Component.translatable(
                    "message.melrodex.kakizome.flew_low", Math.round(Math.max(0.0, height)))
                    .withStyle(ChatFormatting.GRAY));
        }
        // Removed on both paths.
        this.discard();
    }

    private void clientEffects(float burn) {
        if (burn >= 1.0F) {
            return;
        }
        // Equals Y + 1.35·burn: the edge starts at the entity's Y and climbs 1.35 blocks as it
        // burns.
        double edge = this.getY() + 1.35 - 1.35 * (1.0F - burn); // 燃え進むにつれて炎の位置が上がる
        for (int i = 0; i < 2; i++) {
            this.level().addParticle(ParticleTypes.SMALL_FLAME,
                    this.getX() + (this.random.nextDouble() - 0.5) * 0.8, edge,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 0.8, 0.0, 0.01, 0.0);
        }
        if (this.random.nextInt(2) == 0) {
            this.level().addParticle(ModParticles.HINOKO.get(),
                    this.getX() + (this.random.nextDouble() - 0.5) * 0.5, edge,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 0.5,
                    (this.random.nextDouble() - 0.5) * 0.04, 0.02, (this.random.nextDouble() - 0.5) * 0.04);
        }
        if (this.random.nextInt(4) == 0) {
            this.level().addParticle(ParticleTypes.SMOKE,
                    this.getX(), edge, this.getZ(), 0.0, 0.02, 0.0);
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Drawn within 128 blocks.
        return distance < 128.0 * 128.0;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.loadLegacy(NbtCompat.read(input));
    }

    private void loadLegacy(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        CompoundTag tag = new CompoundTag();
        this.saveLegacy(tag);
        NbtCompat.write(output, tag);
    }

    private void saveLegacy(CompoundTag tag) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage never applies: hits that the base check does not block only mark it hurt, and
        // false reports that no damage was taken.
        if (!this.isInvulnerableToBase(source)) {
            this.markHurt();
        }
        return false;
    }
}
