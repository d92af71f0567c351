// Stand-in for Minecraft's Containers: written from this mod's calls, not the real class.
package net.minecraft.world;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    /** Throws the stack into the world as item entities of 10..30 items each, with a small random push. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        RandomSource random = level.getRandom();
        double size = 0.25;
        // Minecraft floors each coordinate and picks a spot inside that block, while this stub
        // scatters the drop up to 0.25 around the given point.
        double px = x + random.nextDouble() * 0.5 - size;
        double py = y + random.nextDouble() * 0.5 - size;
        double pz = z + random.nextDouble() * 0.5 - size;
        while (!stack.isEmpty()) {
            ItemEntity entity = new ItemEntity(level, px, py, pz, stack.split(random.nextInt(21) + 10));
            entity.setDeltaMovement(random.nextGaussian() * 0.05, random.nextGaussian() * 0.05 + 0.2, random.nextGaussian() * 0.05);
            level.addFreshEntity(entity);
        }
    }
}
