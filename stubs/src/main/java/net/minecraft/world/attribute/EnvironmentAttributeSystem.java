// Stand-in for Minecraft's EnvironmentAttributeSystem: written from this mod's calls, not the real class.
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A level's environment attributes; the stand-in has no biome that changes them by place. */
public class EnvironmentAttributeSystem {
    private final Level level;

    public EnvironmentAttributeSystem(Level level) {
        this.level = level;
    }

    public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
        return attribute.valueIn(level);
    }

    public <T> T getValue(EnvironmentAttribute<T> attribute, Vec3 pos) {
        return attribute.valueIn(level);
    }
}
