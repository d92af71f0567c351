// Stand-in for Minecraft's LootContextParam: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.parameters;

/** A typed key of a loot parameter. */
public final class LootContextParam<T> {
    private final String name;

    public LootContextParam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "<parameter " + name + ">";
    }
}
