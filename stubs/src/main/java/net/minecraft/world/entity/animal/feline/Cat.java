// Stand-in for Minecraft's Cat: written from this mod's calls, not the real class.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    private static final EntityDataAccessor<Boolean> IS_LYING = SynchedEntityData.defineId(Cat.class, EntityDataSerializers.BOOLEAN);

    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(IS_LYING, false);
    }

    @Override
    protected void registerGoals() {
        // Only these three goals are added, while Minecraft's cat also tempts, follows its owner
        // and lies on beds.
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(11, new WaterAvoidingRandomStrollGoal(this, 0.8));
    }

    public boolean isLying() { return entityData.get(IS_LYING); }

    public void setLying(boolean lying) { entityData.set(IS_LYING, lying); }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.COD) || stack.is(Items.SALMON);
    }

    @Override
    public Cat getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // The kitten gets no owner or variant here, unlike Minecraft, which copies them from the
        // parents.
        return EntityType.CAT.create(level, EntitySpawnReason.BREEDING);
    }
}
