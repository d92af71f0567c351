/*
 * A plain item whose only behaviour is its attack modifiers. createAttributes builds the main-hand
 * attack damage and speed modifiers, and the striking itself is handled on the toy.
 */
package com.melrodex.daruma;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * 小槌。だるま落としの円盤を打ち出す（左クリックは DarumaClient から DarumaHitPayload へ）。
 * 打つ強さは攻撃のため具合（getAttackStrengthScale）なので、攻撃速度が振り直しの間隔になる。
 */
public class KozuchiItem extends Item {
    /** A light mallet: a little more than the bare hand. */
    private static final double DAMAGE = 1.0;
    /** 4 - 2.4 = 1.6 swings a second: a full charge again after 12.5 ticks. */
    private static final double SPEED = -2.4;

    public KozuchiItem(Item.Properties properties) {
        super(properties);
    }

    /** The main-hand modifiers ModItems gives the kozuchi. */
    public static ItemAttributeModifiers createAttributes() {
        // Both modifiers use the base item ids and add to the player's values. With base damage 1
        // a hit deals 2, and the modifiers apply only in the main hand.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(BASE_ATTACK_DAMAGE_ID, DAMAGE, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(BASE_ATTACK_SPEED_ID, SPEED, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }
}
