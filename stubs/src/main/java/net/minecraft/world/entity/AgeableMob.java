// Stand-in for Minecraft's AgeableMob: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A mob with an age: below 0 it is a baby growing up, above 0 an adult waiting to breed again. */
public abstract class AgeableMob extends PathfinderMob {
    public static final int BABY_START_AGE = -24000;
    protected int age;
    protected int forcedAge;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);

    public int getAge() { return age; }

    /**
     * Only sets the field; Minecraft also updates the synced baby flag when the age crosses zero.
     */
    public void setAge(int age) { this.age = age; }

    @Override
    public boolean isBaby() { return age < 0; }

    public void setBaby(boolean baby) { setAge(baby ? BABY_START_AGE : 0); }

    public boolean canBreed() { return false; }

    /** Moves the age toward 0 by amount seconds' worth (amount * 20 ticks). */
    public void ageUp(int amount, boolean forced) {
        int old = age;
        int next = old + amount * 20;
        if (next > 0) next = 0;
        setAge(next);
        if (forced) forcedAge += next - old;
    }

    public void ageUp(int amount) { ageUp(amount, false); }

    @Override
    public void aiStep() {
        super.aiStep();
        if (isAlive() && !level().isClientSide()) {
            if (age < 0) setAge(age + 1);
            else if (age > 0) setAge(age - 1);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putInt("Age", age);
        tag.putInt("ForcedAge", forcedAge);
        // Minecraft writes Age and ForcedAge at the top level, not inside an Ageable compound.
        output.store("Ageable", net.minecraft.nbt.CompoundTag.CODEC, tag);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("Ageable", net.minecraft.nbt.CompoundTag.CODEC).ifPresent(tag -> {
            setAge(tag.getIntOr("Age", 0));
            forcedAge = tag.getIntOr("ForcedAge", 0);
        });
    }
}
