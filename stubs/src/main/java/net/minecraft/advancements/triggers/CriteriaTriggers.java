// Stand-in for Minecraft's CriteriaTriggers: written from this mod's calls, not the real class.
package net.minecraft.advancements.triggers;

import net.minecraft.advancements.criterion.ConsumeItemTrigger;
import net.minecraft.advancements.criterion.SimpleCriterionTrigger;
import net.minecraft.resources.Identifier;

public final class CriteriaTriggers {
    private CriteriaTriggers() {}

    public static final ConsumeItemTrigger CONSUME_ITEM = new ConsumeItemTrigger();
    /** Fired for each player every server tick (the mod's root advancement uses it). */
    public static final SimpleCriterionTrigger TICK = new SimpleCriterionTrigger(Identifier.withDefaultNamespace("tick"));
}
