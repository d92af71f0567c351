/*
 * A tamed rabbit that finds a rice-filled usu near its owner, hops onto a perch beside it and
 * registers itself as that usu's rabbit partner. PartnerUsuGoal does the searching, walking and
 * perching, and records the perched usu in DATA_USU, which isPartnerOf reads. onBonked, the
 * owner's sit toggle and the goal's stop all clear that position. Dizzy and sulk counters live in
 * synced entity data, so the server can count them down while the client draws sparkles. befriend
 * is the static entry point that swaps a wild Rabbit for a tamed instance of this entity.
 */
package com.melrodex.entity;

import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.mochitsuki.MochitsukiPartner;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModTags;
import com.melrodex.util.NbtCompat;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * モチウサギ — なついたうさぎ。飼い主の近くにある、こめの入った {@link UsuBlockEntity}
 * に乗ってもちつきの相方になる。続けて叩かれるとすねて、しばらく相方をやめる。
 */
public class MochiUsagiEntity extends TamableAnimal implements MochitsukiPartner {
    /**
     * Set only once the rabbit has snapped onto its perch, and empty while it is still walking
     * over, so isPartnerOf stays false during the approach.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_USU = SynchedEntityData.defineId(MochiUsagiEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    /**
     * Ticks of dizziness, synced so the client can draw sparkles. Each bonk resets it to 50, which
     * is about 2.5 seconds at 20 ticks per second.
     */
    private static final EntityDataAccessor<Integer> DATA_DIZZY = SynchedEntityData.defineId(MochiUsagiEntity.class, EntityDataSerializers.INT);
    /**
     * Ticks of sulking: 600 (30 seconds) after a third bonk. It is the only counter written to the
     * save data, under the key "Sulk".
     */
    private static final EntityDataAccessor<Integer> DATA_SULK = SynchedEntityData.defineId(MochiUsagiEntity.class, EntityDataSerializers.INT);

    /**
     * Server-only bonk streak that is not saved; bonkDecay is the streak window, reset to 600 on
     * every bonk. With bonks at ticks 0, 500 and 1000, each one renews the window and the third
     * starts a sulk. With bonks at 0 and 700, the streak clears at tick 600, so the second bonk
     * counts as one.
     */
    private int recentBonks;
    private int bonkDecay;

    /** ひょこひょこ跳ねるアニメーション用の共有フェーズ (クライアントのみ)。 */
    public float hopPhase;
    /** 耳がぴくぴく動くアニメーション用のタイマー (クライアントのみ)。 */
    public float earTwitch;

    public MochiUsagiEntity(EntityType<? extends MochiUsagiEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Base animal attributes plus 10 health (five hearts) and a 20-block follow range.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 10.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FOLLOW_RANGE, 20.0D);
    }

    /**
     * Every accessor needs a default defined here before the first get or set; the rabbit starts
     * unperched, not dizzy and not sulking.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_USU, Optional.empty());
        builder.define(DATA_DIZZY, 0);
        builder.define(DATA_SULK, 0);
    }

    /**
     * When goals compete for flags, the lower number wins. PartnerUsuGoal holds MOVE, LOOK and
     * JUMP, so while it runs the tempt, follow, stroll and look goals are locked out. It refuses
     * to start or continue while sitting or sulking, which lets the sit order win anyway.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PartnerUsuGoal(this));
        goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(3, new TemptGoal(this, 1.1D, stack -> stack.is(ModTags.Items.STRETCHY_MOCHI), false));
        goalSelector.addGoal(4, new FollowOwnerGoal(this, 1.15D, 6.0F, 2.0F));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /**
     * Null while the rabbit is not perched on a usu.
     */
    @Nullable
    public BlockPos getUsuPos() {
        return entityData.get(DATA_USU).orElse(null);
    }

    void setUsuPos(@Nullable BlockPos pos) {
        entityData.set(DATA_USU, Optional.ofNullable(pos));
    }

    /** 残り目を回しているティック数。 */
    public int getDizzyTicks() {
        return entityData.get(DATA_DIZZY);
    }

    public boolean isSulking() {
        return entityData.get(DATA_SULK) > 0;
    }

    @Override
    public boolean isPartnerOf(BlockPos usuPos) {
        // Three conditions at once: perched on exactly this position, not sulking, and alive. A
        // null perch compares unequal, so an unperched rabbit is never the partner.
        return usuPos.equals(getUsuPos()) && !isSulking() && isAlive();
    }

    /**
     * 叩かれると目を回す。短い間に 3 回叩かれるとすねて、うすから離れる。
     */
    @Override
    public void onBonked(UsuBlockEntity usu) {
        // Dizziness is reset to 50, not added to, so quick bonks do not stack its length.
        entityData.set(DATA_DIZZY, 50);
        recentBonks++;
        bonkDecay = 600;
        playSound(SoundEvents.RABBIT_HURT, 0.8f, 1.5f);

        // Detaches from both sides: the usu forgets its partner and the perch is cleared. Because
        // isSulking is now true, PartnerUsuGoal's canContinueToUse fails and canUse keeps refusing
        // until the sulk counts down to zero.
        if (recentBonks >= 3) {
            entityData.set(DATA_SULK, 600);
            recentBonks = 0;
            // Leave the usu while sulking.
            usu.setRabbitPartner(null);
            setUsuPos(null);
            if (getOwner() instanceof Player owner) {
                owner.sendOverlayMessage(Component.translatable("message.melrodex.usagi.sulk", getDisplayName()));
            }
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.ANGRY_VILLAGER, getX(), getY() + 0.7D, getZ(), 3, 0.2D, 0.1D, 0.2D, 0.0D);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();

        // The counters only tick on the server and stop at zero; clients see the new values
        // through the synced data.
        if (!level().isClientSide()) {
            int dizzy = entityData.get(DATA_DIZZY);
            if (dizzy > 0) {
                entityData.set(DATA_DIZZY, dizzy - 1);
            }
            int sulk = entityData.get(DATA_SULK);
            if (sulk > 0) {
                entityData.set(DATA_SULK, sulk - 1);
            }
            // Bonks are only a streak while they come close together.
            if (bonkDecay > 0 && --bonkDecay == 0) {
                recentBonks = 0;
            }
        } else {
            // Hop phase follows horizontal speed; ears twitch at random.
            hopPhase += (float) getDeltaMovement().horizontalDistance() * 2.4f;
            // A twitch starts at 1.0 and falls by 0.1 per tick, so it lasts about ten ticks. A new
            // one starts with a 1-in-80 chance per tick, but only once the timer is no longer
            // positive.
            if (earTwitch > 0) {
                earTwitch -= 0.1f;
            } else if (random.nextInt(80) == 0) {
                earTwitch = 1.0f;
            }
            // One sparkle every fourth tick on a 0.25-block circle at head height. The angle grows
            // 0.6 rad per tick, so consecutive sparkles sit 2.4 rad apart and walk around the
            // circle.
            if (getDizzyTicks() > 0 && tickCount % 4 == 0) {
                double a = tickCount * 0.6D;
                level().addParticle(ModParticles.GOLD_SPARKLE.get(),
                        getX() + Math.cos(a) * 0.25D, getY() + 0.75D, getZ() + Math.sin(a) * 0.25D,
                        0.0D, 0.01D, 0.0D);
            }
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isOwnedBy(player)) {
            // Healing only happens when hurt, so a full-health owner's mochi falls through to
            // super. Both sides return SUCCESS, but only the server heals and consumes the item.
            if (stack.is(ModTags.Items.STRETCHY_MOCHI) && getHealth() < getMaxHealth()) {
                if (!level().isClientSide()) {
                    heal(4.0f);
                    usePlayerItem(player, hand, stack);
                    level().broadcastEntityEvent(this, (byte) 7);
                }
                return InteractionResult.SUCCESS;
            }
            // An empty, non-sneaking hand toggles sitting and drops the perch. The pitch tells the
            // states apart: 1.2 when now sitting, 1.5 when standing.
            if (stack.isEmpty() && !player.isSecondaryUseActive()) {
                if (!level().isClientSide()) {
                    setOrderedToSit(!isOrderedToSit());
                    setUsuPos(null); // leave the usu
                    navigation.stop();
                    playSound(SoundEvents.RABBIT_AMBIENT, 0.6f, isOrderedToSit() ? 1.2f : 1.5f);
                }
                return InteractionResult.SUCCESS;
            }
        }
        // Non-owners and other items go to the vanilla tamable handling.
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // Only tsukitate mochi counts as food for the inherited animal logic; mochi that is only
        // tagged stretchy is handled in mobInteract instead.
        return stack.is(ModItems.TSUKITATE_MOCHI.get());
    }

    @Override
    public boolean canMate(Animal other) {
        // canMate is always false and getBreedOffspring returns null, so breeding never produces
        // offspring.
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return null;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any damage that reaches the server stands the rabbit up before the normal damage
        // handling runs.
        setOrderedToSit(false);
        return super.hurtServer(level, source, amount);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RABBIT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RABBIT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RABBIT_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // ふつうのうさぎより高い声。
        return super.getVoicePitch() * 1.25f;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the sulk timer is saved. Dizziness, the bonk streak and the perch all start fresh
        // after a reload, and the goal perches again on its own.
        CompoundTag tag = new CompoundTag();
        this.saveLegacy(tag);
        NbtCompat.write(output, tag);
    }

    private void saveLegacy(CompoundTag tag) {
        tag.putInt("Sulk", entityData.get(DATA_SULK));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.loadLegacy(NbtCompat.read(input));
    }

    private void loadLegacy(CompoundTag tag) {
        // A missing key reads as 0, so saves without it load as not sulking.
        entityData.set(DATA_SULK, tag.getIntOr("Sulk", 0));
    }

    /**
     * ウサギをプレイヤーになついたモチウサギに置き換える。
     */
    public static boolean befriend(Rabbit rabbit, Player player) {
        // Only works on the server; returns false on the client or if the entity type fails to
        // create an instance.
        if (!(rabbit.level() instanceof ServerLevel level)) {
            return false;
        }
        MochiUsagiEntity usagi = ModEntities.MOCHI_USAGI.get().create(level, EntitySpawnReason.TRIGGERED);
        if (usagi == null) {
            return false;
        }
        // Only position, rotations and the custom name carry over from the rabbit.
        usagi.snapTo(rabbit.getX(), rabbit.getY(), rabbit.getZ(), rabbit.getYRot(), rabbit.getXRot());
        usagi.yHeadRot = rabbit.yHeadRot;
        usagi.yBodyRot = rabbit.yBodyRot;
        if (rabbit.hasCustomName()) {
            usagi.setCustomName(rabbit.getCustomName());
        }
        usagi.tame(player);
        // デスポーンさせない。
        usagi.setPersistenceRequired();
        // The new entity is added before the rabbit is discarded.
        level.addFreshEntity(usagi);
        rabbit.discard();

        level.sendParticles(ParticleTypes.POOF, usagi.getX(), usagi.getY() + 0.3D, usagi.getZ(),
                12, 0.25D, 0.2D, 0.25D, 0.02D);
        level.sendParticles(ParticleTypes.HEART, usagi.getX(), usagi.getY() + 0.7D, usagi.getZ(),
                5, 0.3D, 0.2D, 0.3D, 0.02D);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), usagi.getX(), usagi.getY() + 0.5D, usagi.getZ(),
                16, 0.3D, 0.3D, 0.3D, 0.05D);
        level.playSound(null, usagi.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1.0f, 1.4f);
        level.playSound(null, usagi.blockPosition(), SoundEvents.RABBIT_AMBIENT, SoundSource.NEUTRAL, 1.0f, 1.6f);
        player.sendOverlayMessage(Component.translatable("message.melrodex.usagi.befriended"));
        return true;
    }

    /**
     * Seeks a usu holding rice near the owner, hops onto it and claims it as
     * its rabbit partner. A usu is only picked while the owner holds a kine or
     * the usu is already active. Gives up when the usu leaves the rice state or
     * the owner moves out of reach.
     */
    static class PartnerUsuGoal extends Goal {
        /**
         * target is the usu chosen by findUsu and is held until stop. searchCooldown limits scans
         * to one every 10 canUse calls; it starts at 0, so the first call pre-decrements it to -1
         * and scans at once.
         */
        private final MochiUsagiEntity usagi;
        @Nullable
        private BlockPos target;
        private int searchCooldown;
        private int repathCooldown;

        PartnerUsuGoal(MochiUsagiEntity usagi) {
            this.usagi = usagi;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // The cheap checks come first, so the search cooldown only counts down while the
            // rabbit is tame, standing and not sulking.
            if (usagi.isSulking() || usagi.isOrderedToSit() || !usagi.isTame()) {
                return false;
            }
            if (--searchCooldown > 0) {
                return false;
            }
            searchCooldown = 10;
            target = findUsu();
            return target != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Re-checked every tick: if the usu leaves the rice state, is removed, or the owner
            // goes beyond ten blocks, the goal stops.
            return target != null && !usagi.isSulking() && !usagi.isOrderedToSit()
                    && usuWantsPartner(target);
        }

        @Override
        public void start() {
            // Zero makes the first tick pre-decrement to -1 and path immediately.
            repathCooldown = 0;
        }

        @Override
        public void stop() {
            // The usu's partner is only cleared if it still points at this rabbit, so another
            // partner is never unset. The perch is cleared either way.
            if (target != null && usagi.level().getBlockEntity(target) instanceof UsuBlockEntity usu
                    && usu.getPartnerEntityId() == usagi.getId()) {
                usu.setRabbitPartner(null);
            }
            usagi.setUsuPos(null);
            target = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // The goal ticks every game tick; the perch is re-snapped each tick, so it should not
            // drift between updates.
            return true;
        }

        @Override
        public void tick() {
            if (target == null) {
                return;
            }
            Vec3 centre = Vec3.atBottomCenterOf(target);
            // Perch on the side of the usu facing away from the owner.
            Vec3 perch = perchPosition(centre);

            // Approach phase: beyond 2.6 blocks from the usu's base centre (6.76 squared), it
            // re-paths every 10 ticks. Within that, it snaps 0.75 above the block base, gets a
            // small upward hop and is marked perched.
            if (usagi.getUsuPos() == null) {
                double dist = usagi.position().distanceToSqr(centre);
                if (dist > 2.6D * 2.6D) {
                    if (--repathCooldown <= 0) {
                        repathCooldown = 10;
                        usagi.getNavigation().moveTo(perch.x, target.getY(), perch.z, 1.25D);
                    }
                    return;
                }
                usagi.getNavigation().stop();
                usagi.snapTo(perch.x, target.getY() + 0.75D, perch.z, usagi.getYRot(), 0.0F);
                usagi.setDeltaMovement(Vec3.ZERO.add(0.0D, 0.25D, 0.0D));
                usagi.setUsuPos(target);
                usagi.playSound(SoundEvents.RABBIT_JUMP, 0.8f, 1.3f);
            }

            usagi.getNavigation().stop();
            // Re-snaps only when the rabbit has drifted more than about 0.55 blocks (0.3 squared).
            if (usagi.position().distanceToSqr(perch.x, target.getY() + 0.75D, perch.z) > 0.3D) {
                usagi.snapTo(perch.x, target.getY() + 0.75D, perch.z, usagi.getYRot(), 0.0F);
            }
            usagi.getLookControl().setLookAt(centre.x, target.getY() + 0.8D, centre.z);
            // Converts atan2 into yaw, where 0 faces +z. A usu due +z gives atan2(1, 0) = 90°,
            // minus 90 = 0.
            float yaw = (float) (Mth.atan2(centre.z - usagi.getZ(), centre.x - usagi.getX()) * Mth.RAD_TO_DEG) - 90.0F;
            usagi.setYRot(yaw);
            usagi.yBodyRot = yaw;

            // Claim the usu as its rabbit partner.
            if (usagi.level().getBlockEntity(target) instanceof UsuBlockEntity usu
                    && usu.getPartnerEntityId() != usagi.getId()) {
                usu.setRabbitPartner(usagi);
            }
        }

        // Offset from the usu centre, pointing away from the owner.
        private Vec3 perchPosition(Vec3 centre) {
            // 0.36 blocks horizontally from the centre, pointing away from the owner. With the
            // owner at (10, 64, 5) and the centre at (10.5, 64, 8.5), away is (0.5, 0, 3.5),
            // length about 3.54, giving an offset of about (0.051, 0, 0.356). With no owner, or
            // the owner straight above or below, it falls back to +z.
            LivingEntity owner = usagi.getOwner();
            Vec3 away = owner != null ? centre.subtract(owner.position()) : new Vec3(0.0D, 0.0D, 1.0D);
            away = new Vec3(away.x, 0.0D, away.z);
            if (away.lengthSqr() < 0.0001D) {
                away = new Vec3(0.0D, 0.0D, 1.0D);
            }
            return centre.add(away.normalize().scale(0.36D));
        }

        // The usu must still hold rice and the owner must stay within ten blocks.
        private boolean usuWantsPartner(BlockPos pos) {
            // Ten blocks are measured from the owner to the block centre (100 squared). A null
            // owner fails the check.
            if (!(usagi.level().getBlockEntity(pos) instanceof UsuBlockEntity usu)) {
                return false;
            }
            if (usu.getState() != UsuBlockEntity.State.RICE) {
                return false;
            }
            LivingEntity owner = usagi.getOwner();
            return owner != null
                    && owner.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(pos)) < 10.0D * 10.0D;
        }

        @Nullable
        private BlockPos findUsu() {
            // Only a Player owner can pick a usu.
            LivingEntity owner = usagi.getOwner();
            if (!(owner instanceof Player player)) {
                return null;
            }
            // An idle usu is only picked while the owner holds a kine.
            boolean ownerReady = player.getMainHandItem().is(ModItems.KINE.get());
            BlockPos origin = owner.blockPosition();
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            // Scans a 9×5×9 box (405 positions) around the owner, not the rabbit, and keeps the
            // rice usu nearest the owner. The strict < lets the first one in scan order win a tie.
            // immutable() is needed because betweenClosed reuses a single mutable position.
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-4, -2, -4), origin.offset(4, 2, 4))) {
                if (usagi.level().getBlockEntity(pos) instanceof UsuBlockEntity usu
                        && usu.getState() == UsuBlockEntity.State.RICE
                        && (ownerReady || usu.isActive())) {
                    double d = pos.distToCenterSqr(owner.position());
                    if (d < bestDist) {
                        bestDist = d;
                        best = pos.immutable();
                    }
                }
            }
            return best;
        }
    }
}
