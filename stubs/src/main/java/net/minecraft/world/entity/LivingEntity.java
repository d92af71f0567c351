// Stand-in for Minecraft's LivingEntity: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity implements ItemOwner {
    private final AttributeMap attributes;
    // Keyed by the effect object, not the holder: a DeferredHolder and the registry's
    // Reference for the same effect must find the same entry.
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float absorption;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    public int hurtTime, hurtDuration, deathTime, invulnerableTime;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm;
    protected boolean dead;
    protected boolean jumping;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    /** Where the entity sleeps: synched, so a client sees its player asleep. */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Optional<BlockPos>> DATA_SLEEPING_POS_ID =
            net.minecraft.network.syncher.SynchedEntityData.defineId(LivingEntity.class,
                    net.minecraft.network.syncher.EntityDataSerializers.OPTIONAL_BLOCK_POS);
    /** Its health: synched, so a client's copy knows it is hurt. */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Float> DATA_HEALTH_ID =
            net.minecraft.network.syncher.SynchedEntityData.defineId(LivingEntity.class,
                    net.minecraft.network.syncher.EntityDataSerializers.FLOAT);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.hasSupplier(type)
                ? DefaultAttributes.getSupplier(type) : createLivingAttributes().build();
        this.attributes = new AttributeMap(supplier);
        setHealth(getMaxHealth());
        this.yBodyRot = this.yHeadRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // Only six attributes; the game's base living set also has armour toughness, max
        // absorption, step height, safe fall distance, jump strength and more.
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        builder.define(DATA_SLEEPING_POS_ID, Optional.empty());
        builder.define(DATA_HEALTH_ID, 1f);
    }

    // --- attributes and health ---
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Math.max(0f, Math.min(health, getMaxHealth()))); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public float getAbsorptionAmount() { return absorption; }
    /**
     * Clamped only at zero; the game also caps absorption at the entity's max absorption
     * attribute.
     */
    public void setAbsorptionAmount(float amount) { this.absorption = Math.max(0f, amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0f; }
    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0f; }
    public float getScale() { return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1f; }
    public boolean isBaby() { return false; }
    public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }
    @Override
    protected double getDefaultGravity() { return attributes.hasAttribute(Attributes.GRAVITY) ? getAttributeValue(Attributes.GRAVITY) : 0.08; }
    public float getVoicePitch() { return (random.nextFloat() - random.nextFloat()) * 0.2f + (isBaby() ? 1.5f : 1.0f); }
    protected float getSoundVolume() { return 1.0f; }
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }

    // --- effects ---
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    /**
     * Always true; the game turns away effects some types are immune to, such as poison and
     * regeneration on undead.
     */
    public boolean canBeAffected(MobEffectInstance instance) { return true; }
    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        if (!standin.Hooks.effectApplicable(this, instance, canBeAffected(instance))) return false;
        MobEffect key = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(key);
        if (old == null) {
            activeEffects.put(key, instance);
            onEffectAdded(instance, source);
            return true;
        }
        if (old.update(instance)) {
            onEffectUpdated(old, true, source);
            return true;
        }
        return false;
    }
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed == null) return false;
        onEffectsRemoved(List.of(removed));
        return true;
    }
    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        List<MobEffectInstance> removed = new ArrayList<>(activeEffects.values());
        activeEffects.clear();
        onEffectsRemoved(removed);
        return true;
    }
    protected void onEffectAdded(MobEffectInstance instance, Entity source) {
        MobEffect effect = instance.getEffect().value();
        effect.addAttributeModifiers(attributes, instance.getAmplifier());
        effect.onEffectAdded(this, instance.getAmplifier());
        instance.onEffectStarted(this);
    }
    protected void onEffectUpdated(MobEffectInstance instance, boolean reapply, Entity source) {
        if (reapply) {
            MobEffect effect = instance.getEffect().value();
            effect.removeAttributeModifiers(attributes);
            effect.addAttributeModifiers(attributes, instance.getAmplifier());
            instance.onEffectStarted(this);
        }
        setHealth(getHealth());
    }
    /** Takes away what the removed effects gave: their attribute modifiers, and Absorption's extra hearts. */
    protected void onEffectsRemoved(Collection<MobEffectInstance> removed) {
        for (MobEffectInstance instance : removed) {
            instance.getEffect().value().removeAttributeModifiers(attributes);
            if (instance.is(net.minecraft.world.effect.MobEffects.ABSORPTION)) setAbsorptionAmount(0f);
        }
        setHealth(getHealth());
    }
    protected void tickEffects() {
        if (!(level() instanceof ServerLevel server)) {
            // The client counts down for display; the server says when an effect ends.
            activeEffects.values().forEach(MobEffectInstance::tickClient);
            return;
        }
        List<MobEffectInstance> ended = new ArrayList<>();
        for (var it = activeEffects.values().iterator(); it.hasNext(); ) {
            MobEffectInstance instance = it.next();
            if (!instance.tickServer(server, this)) {
                it.remove();
                ended.add(instance);
            }
        }
        if (!ended.isEmpty()) onEffectsRemoved(ended);
    }

    // --- hands and equipment ---
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    /**
     * Fixed as right; the game leaves this to each subclass, and mobs may be left-handed.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    // --- using items ---
    public ItemStack getUseItem() { return useItem; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        int duration = standin.Hooks.useItemStart(this, stack, stack.getUseDuration(this));
        if (duration < 0) return;
        // Not synched here, so other clients never learn that the entity is using an item; the
        // game sets a synched flag.
        useItem = stack;
        usedHand = hand;
        useItemRemaining = duration;
    }
    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }
    protected void completeUsingItem() {
        if (!isUsingItem()) return;
        InteractionHand hand = usedHand;
        ItemStack used = useItem.copy();
        ItemStack result = standin.Hooks.useItemFinish(this, used, useItemRemaining, useItem.finishUsingItem(level(), this));
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        // Identity check: a held stack replaced by an equal copy ends the use, where the game
        // accepts the same item and carries on.
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0 && !level().isClientSide()) completeUsingItem();
    }

    public void swing(InteractionHand hand) { swing(hand, SwingAnimation.DEFAULT, false); }
    public void swing(InteractionHand hand, boolean broadcast) { swing(hand, SwingAnimation.DEFAULT, broadcast); }
    public void swing(InteractionHand hand, SwingAnimation animation, boolean broadcast) {
        // The animation and broadcast arguments are ignored and a swing always lasts six ticks
        // (see tick); the game sends the swing to watchers and lets haste or mining fatigue change
        // its length.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }
    public boolean isSwinging() { return swinging; }

    // --- sleeping ---
    public Optional<BlockPos> getSleepingPos() { return entityData.get(DATA_SLEEPING_POS_ID); }
    public void setSleepingPos(BlockPos pos) { entityData.set(DATA_SLEEPING_POS_ID, Optional.of(pos)); }
    public void clearSleepingPos() { entityData.set(DATA_SLEEPING_POS_ID, Optional.empty()); }
    public boolean isSleeping() { return getSleepingPos().isPresent(); }
    public boolean startSleeping(BlockPos pos) {
        if (isPassenger()) stopRiding();
        setPosToBed(pos);
        setPose(Pose.SLEEPING);
        setSleepingPos(pos);
        standin.Hooks.bedOccupied(this, pos, true);
        setDeltaMovement(Vec3.ZERO);
        needsSync = true;
        return true;
    }
    private boolean setPosToBed(BlockPos pos) {
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        return true;
    }
    private boolean checkBedExists() {
        return getSleepingPos().map(pos -> standin.Hooks.allowBed(this, pos, level().getBlockState(pos),
                !level().getBlockState(pos).isAir())).orElse(false);
    }
    public void stopSleeping() {
        getSleepingPos().ifPresent(pos -> {
            standin.Hooks.bedOccupied(this, pos, false);
            // The entity always stands up 1.1 above the bed's block; the game first looks for a
            // free standing spot beside the bed.
            setPos(pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5);
        });
        setPose(Pose.STANDING);
        clearSleepingPos();
    }
    public Direction getBedOrientation() { return getSleepingPos().map(pos -> standin.Hooks.sleepDirection(this, pos, null)).orElse(null); }

    /** Getting off puts the rider where the vehicle says it may stand (on the server, which sends the client the place). */
    @Override
    public void stopRiding() {
        Entity vehicle = getVehicle();
        super.stopRiding();
        if (vehicle != null && getVehicle() == null && !isRemoved() && !level().isClientSide()) {
            Vec3 at = vehicle.getDismountLocationForPassenger(this);
            setPos(at.x, at.y, at.z);
        }
    }

    // --- looking and rotation ---
    @Override
    public float getYHeadRot() { return yHeadRot; }
    @Override
    public void setYHeadRot(float rot) { this.yHeadRot = rot; }
    @Override
    public void setYBodyRot(float rot) { this.yBodyRot = rot; }
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (from.distanceTo(to) > 128.0) return false;
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 4);
        // The line is sampled four times per block instead of traced as a ray as in the game; a
        // sample counts as blocked if its block has any collision shape.
        for (int i = 1; i < steps; i++) {
            double t = i / (double) steps;
            BlockPos p = BlockPos.containing(from.x + dx * t, from.y + dy * t, from.z + dz * t);
            var state = level().getBlockState(p);
            if (!state.isAir() && !state.getCollisionShape(level(), p).isEmpty()) return false;
        }
        return true;
    }
    @Override
    public boolean isPickable() { return isAlive(); }
    @Override
    public boolean isPushable() { return isAlive() && !isSpectator(); }

    // --- damage and death ---
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableToBase(source) || isDeadOrDying()) return false;
        // Every hit during the cooldown is rejected; the game still lets a stronger hit through
        // for the difference.
        if (invulnerableTime > 10) return false;
        amount = standin.Hooks.incomingDamage(this, source, amount);
        if (amount < 0) return false;
        if (isSleeping()) stopSleeping();
        invulnerableTime = 20;
        hurtTime = hurtDuration = 10;
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        // No armour, enchantment or Resistance reduction and no knockback here, unlike the game.
        setHealth(getHealth() - (amount - absorbed));
        SoundEvent sound = isDeadOrDying() ? getDeathSound() : getHurtSound(source);
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
        if (isDeadOrDying()) die(source);
        return true;
    }
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        float[] fall = standin.Hooks.fall(this, fallDistance, multiplier);
        if (fall == null) return false;
        fallDistance = fall[0];
        multiplier = fall[1];
        // The safe distance is fixed at 3; the game reads it and the damage factor from
        // attributes.
        int damage = (int) Math.ceil((fallDistance - 3.0) * multiplier);
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (standin.Hooks.death(this, source)) return;
        dead = true;
        // Only loot-table drops: no experience and no equipment drops, which the game also makes
        // on death.
        if (level() instanceof ServerLevel server) dropFromLootTable(server, source);
        setPose(Pose.DYING);
    }
    public ResourceKey<LootTable> getLootTable() {
        Identifier id = EntityType.getKey(getType());
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath()));
    }
    protected void dropFromLootTable(ServerLevel level, DamageSource source) {
        LootTable table = level.getServer().reloadableRegistries().getLootTable(getLootTable());
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source);
        for (ItemStack drop : table.getRandomItems(params.create(LootContextParamSets.ENTITY))) spawnAtLocation(level, drop);
    }
    public void knockback(double strength, double dx, double dz) {
        strength *= 1.0 - (attributes.hasAttribute(Attributes.KNOCKBACK_RESISTANCE) ? getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) : 0);
        if (strength <= 0) return;
        needsSync = true;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-5) return;
        Vec3 old = getDeltaMovement();
        double kx = dx / len * strength, kz = dz / len * strength;
        setDeltaMovement(old.x / 2 - kx, onGround() ? Math.min(0.4, old.y / 2 + strength) : old.y, old.z / 2 - kz);
    }
    public void knockback(double strength, double dx, double dz, DamageSource source, float amount) {
        knockback(strength, dx, dz);
    }

    // --- tick ---
    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        aiStep();
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
    }

    @Override
    public void baseTick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) tickDeath();
        if (!level().isClientSide()) detectEquipmentUpdates();
        if (!level().isClientSide() && isSleeping() && !checkBedExists()) stopSleeping();
        tickEffects();
    }

    /** Compares each slot with last tick's stack, as the game does, and reports the changes. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (!ItemStack.matches(now, before)) {
                lastEquipment.put(slot, now.copy());
                itemModifiers(slot, before, false);
                itemModifiers(slot, now, true);
                standin.Hooks.equipmentChanged(this, slot, before, now);
            }
        }
    }

    /** Adds or takes off the attribute modifiers the item gives in this slot (a held weapon's attack speed). */
    private void itemModifiers(EquipmentSlot slot, ItemStack stack, boolean add) {
        var modifiers = stack.getItem().attributeModifiers();
        if (modifiers == null) return;
        for (var entry : modifiers.modifiers()) {
            AttributeInstance instance = getAttribute(entry.attribute());
            if (instance == null || !entry.slot().test(slot)) continue;
            if (add) instance.addTransientModifier(entry.modifier());
            else instance.removeModifier(entry.modifier().id());
        }
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide()) remove(RemovalReason.KILLED);
    }

    /** Movement from the inputs (xxa/zza), gravity and friction; a client copy moves only as the server says. */
    public void aiStep() {
        if (isSleeping() || isPassenger() || level().isClientSide()) return;
        if (jumping && onGround()) jumpFromGround();
        travel(new Vec3(xxa, yya, zza));
    }
    protected void jumpFromGround() {
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x, 0.42, m.z);
    }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    /**
     * Ignored: getSpeed always reads the movement-speed attribute, where the game stores this
     * value and returns it.
     */
    public void setSpeed(float speed) { }
    protected void travel(Vec3 input) {
        if (isNoGravity() && getDeltaMovement().lengthSqr() == 0 && input.lengthSqr() == 0) return;
        float speed = getSpeed() * (onGround() ? 1f : 0.2f);
        double ix = input.x, iz = input.z;
        double len = Math.sqrt(ix * ix + iz * iz);
        Vec3 m = getDeltaMovement();
        if (len > 1.0E-4) {
            if (len > 1) { ix /= len; iz /= len; }
            double sin = Math.sin(Math.toRadians(getYRot())), cos = Math.cos(Math.toRadians(getYRot()));
            m = m.add(new Vec3((ix * cos - iz * sin) * speed, 0, (iz * cos + ix * sin) * speed));
        }
        setDeltaMovement(m);
        move(MoverType.SELF, getDeltaMovement());
        // Friction and the air factor are fixed; the game uses the slipperiness of the block below
        // (ice slides) and has separate water and lava movement.
        double friction = onGround() ? 0.546 : 0.91;
        Vec3 after = getDeltaMovement();
        setDeltaMovement(after.x * friction, (after.y - getGravity()) * 0.98, after.z * friction);
    }

    // --- saving ---
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // Saved under a nested Living tag, and only health and absorption; the game writes Health
        // and AbsorptionAmount at top level along with effects, attributes and sleeping position.
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", absorption);
        output.store("Living", net.minecraft.nbt.CompoundTag.CODEC, tag);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        input.read("Living", net.minecraft.nbt.CompoundTag.CODEC).ifPresent(tag -> {
            entityData.set(DATA_HEALTH_ID, tag.getFloatOr("Health", getMaxHealth()));
            absorption = tag.getFloatOr("AbsorptionAmount", 0f);
        });
    }
}
