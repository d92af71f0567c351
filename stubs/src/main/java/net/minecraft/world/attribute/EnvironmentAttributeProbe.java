// Stand-in for Minecraft's EnvironmentAttributeProbe: written from this mod's calls, not the real class.
package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;

/** The camera's view of environment attributes in the level it is in. */
public class EnvironmentAttributeProbe {
    private Level level;

    public void setLevel(Level level) {
        this.level = level;
    }

    public <T> T getValue(EnvironmentAttribute<T> attribute, float partialTick) {
        return attribute.valueIn(level);
    }
}
