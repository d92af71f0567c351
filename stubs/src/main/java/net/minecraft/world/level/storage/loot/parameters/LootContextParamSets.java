// Stand-in for Minecraft's LootContextParamSets: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.parameters;

import static net.minecraft.world.level.storage.loot.parameters.LootContextParams.*;

import java.util.Set;

public final class LootContextParamSets {
    /**
     * Only five of Minecraft's parameter sets exist here.
     */
    public static final LootContextParamSet EMPTY = new LootContextParamSet("empty", Set.of(), Set.of());
    public static final LootContextParamSet CHEST = new LootContextParamSet("chest", Set.of(ORIGIN), Set.of(THIS_ENTITY));
    public static final LootContextParamSet FISHING = new LootContextParamSet("fishing",
            Set.of(ORIGIN, TOOL), Set.of(THIS_ENTITY, ATTACKING_ENTITY));
    /**
     * Minecraft's entity set also allows direct_attacking_entity.
     */
    public static final LootContextParamSet ENTITY = new LootContextParamSet("entity",
            Set.of(THIS_ENTITY, ORIGIN, DAMAGE_SOURCE), Set.of(ATTACKING_ENTITY, LAST_DAMAGE_PLAYER));
    public static final LootContextParamSet BLOCK = new LootContextParamSet("block",
            Set.of(BLOCK_STATE, ORIGIN, TOOL), Set.of(THIS_ENTITY, BLOCK_ENTITY, EXPLOSION_RADIUS));

    private LootContextParamSets() {
    }
}
