/*
 * Declares the pestle item and the attribute modifiers that make it a slow, heavy main-hand
 * weapon. The static builder is called from outside when the item is registered; the class itself
 * adds no behaviour to Item.
 */
package com.melrodex.item;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * 杵。臼で餅を搗くときに利き手に持つ（搗く判定は MochitsukiInput と UsuActionPayload）。
 * 鏡開きにも使う。重い木槌なので、当たりは強いが振りは遅い。
 */
public class KineItem extends Item {
    /** Swing damage on top of the bare hand's 1: a heavy wooden mallet. */
    private static final double DAMAGE = 5.0;
    /** A slow swing: 4 - 3.2 = 0.8 swings a second. */
    private static final double SPEED = -3.2;

    public KineItem(Item.Properties properties) {
        super(properties);
    }

    /** The main-hand modifiers ModItems gives the kine. */
    public static ItemAttributeModifiers createAttributes() {
        // Both modifiers reuse Item's base IDs and apply only in MAINHAND, so the pestle in the
        // off hand changes neither damage nor speed; 5 added to the bare hand's 1 gives 6 per hit.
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
