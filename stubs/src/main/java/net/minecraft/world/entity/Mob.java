// Stand-in for Minecraft's Mob: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected final LookControl lookControl;
    protected final MoveControl moveControl;
    protected final JumpControl jumpControl;
    protected final PathNavigation navigation;
    private boolean noAi;
    private boolean persistenceRequired;
    private float mobSpeed;
    private int ambientSoundTime;
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        // The navigation is always a plain PathNavigation, where the game's Mob builds it through
        // an overridable createNavigation, so subclasses cannot supply their own here.
        this.navigation = new PathNavigation(this);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    public PathNavigation getNavigation() { return navigation; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setPersistenceRequired() { this.persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    /**
     * This is always false in this stub, where the game's Mob reports a real leash holder.
     */
    public boolean isLeashed() { return false; }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    /**
     * The step height is fixed at 0.6 here, where the game reads it from the mob's step-height
     * attribute.
     */
    public float maxUpStep() { return 0.6f; }
    public void setZza(float zza) { this.zza = zza; }
    @Override
    public float getSpeed() { return mobSpeed; }
    @Override
    public void setSpeed(float speed) {
        this.mobSpeed = speed;
        setZza(speed);
    }
    public int getAmbientSoundInterval() { return 80; }
    protected SoundEvent getAmbientSound() { return null; }
    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (!isAlive()) return InteractionResult.PASS;
        // This goes straight to mobInteract, where the game first handles leashes, name tags and
        // spawn eggs.
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    @Override
    public void aiStep() {
        if (!noAi && !isDeadOrDying() && level() instanceof ServerLevel) serverAiStep();
        super.aiStep();
    }

    /** Goals first, then navigation and the controls, as the game runs a mob's AI each tick. */
    protected void serverAiStep() {
        // Both selectors get a full tick every tick here, where the game does so only every other
        // tick and runs navigation before customServerAiStep.
        targetSelector.tick();
        goalSelector.tick();
        customServerAiStep((ServerLevel) level());
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    /**
     * Replaces this mob by a new one of the given type at the same place (the way the game turns
     * a zombie villager into a villager). The new mob gets name, baby state and no-AI; the caller
     * finishes it, then it is added and this one discarded.
     */
    public <T extends Mob> T convertTo(EntityType<T> type, java.util.function.Consumer<T> finish) {
        if (isRemoved() || !(level() instanceof ServerLevel server)) return null;
        T outcome = type.create(server, EntitySpawnReason.CONVERSION);
        if (outcome == null) return null;
        outcome.snapTo(getX(), getY(), getZ(), getYRot(), getXRot());
        outcome.yHeadRot = yHeadRot;
        outcome.yBodyRot = yBodyRot;
        if (hasCustomName()) outcome.setCustomName(getCustomName());
        outcome.setNoAi(isNoAi());
        if (isPersistenceRequired()) outcome.setPersistenceRequired();
        if (outcome instanceof AgeableMob ageable && isBaby()) ageable.setBaby(true);
        finish.accept(outcome);
        server.addFreshEntity(outcome);
        standin.Hooks.converted(this, outcome);
        discard();
        return outcome;
    }

    /** Whether this mob may spawn where it stands (named by the mod's NaturalSpawner mixin). */
    public boolean checkSpawnRules(net.minecraft.world.level.LevelAccessor level, EntitySpawnReason reason) {
        return true;
    }
}
