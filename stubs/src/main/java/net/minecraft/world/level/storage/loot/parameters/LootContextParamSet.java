// Stand-in for Minecraft's LootContextParamSet: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/** The parameters a kind of loot roll must and may have. */
public record LootContextParamSet(String name, Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
    public boolean allows(LootContextParam<?> param) {
        return required.contains(param) || optional.contains(param);
    }
}
