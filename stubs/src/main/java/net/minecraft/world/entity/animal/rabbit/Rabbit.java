// Stand-in for Minecraft's Rabbit: written from this mod's calls, not the real class.
package net.minecraft.world.entity.animal.rabbit;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Rabbit extends Animal {
    public Rabbit(EntityType<? extends Rabbit> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // Only carrots count as food, while Minecraft's rabbits also take golden carrots and
        // dandelions.
        return stack.is(Items.CARROT);
    }

    @Override
    public Rabbit getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return EntityType.RABBIT.create(level, EntitySpawnReason.BREEDING);
    }
}
