// Stand-in for Minecraft's DefaultAttributes: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

/** Attribute suppliers by entity type: vanilla ones here, the mod's put by the loader (attribute creation). */
public final class DefaultAttributes {
    /**
     * Holds only the seven types put below plus whatever put adds, unlike Minecraft, whose fixed
     * table covers every vanilla living entity type.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        put(EntityType.PLAYER, Player.createAttributes().build());
        put(EntityType.VILLAGER, Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5).build());
        put(EntityType.WANDERING_TRADER, Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5).build());
        // Minecraft's zombie attributes, which zombie villagers use, also add 2 armour and a
        // reinforcement-chance attribute, both absent here.
        put(EntityType.ZOMBIE_VILLAGER, Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.FOLLOW_RANGE, 35.0).build());
        put(EntityType.COD, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 3.0).build());
        put(EntityType.CAT, Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.ATTACK_DAMAGE, 3.0).build());
        put(EntityType.RABBIT, Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3).build());
    }

    private DefaultAttributes() {
    }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        return SUPPLIERS.get(type);
    }
}
