// Stand-in for Minecraft's Attributes: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = of("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = of("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = of("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = of("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_SPEED = of("attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> ARMOR = of("armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> LUCK = of("luck", 0.0, -1024.0, 1024.0);
    public static final Holder<Attribute> SCALE = of("scale", 1.0, 0.0625, 16.0);
    public static final Holder<Attribute> GRAVITY = of("gravity", 0.08, -1.0, 1.0);
    public static final Holder<Attribute> TEMPT_RANGE = of("tempt_range", 10.0, 0.0, 2048.0);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = of("block_interaction_range", 4.5, 0.0, 64.0);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = of("entity_interaction_range", 3.0, 0.0, 64.0);

    private Attributes() {
    }

    private static Holder<Attribute> of(String name, double base, double min, double max) {
        // Each attribute is a direct holder here, where the game registers attributes and hands
        // out registry references.
        return Holder.direct(new RangedAttribute("attribute.name." + name, base, min, max));
    }
}
