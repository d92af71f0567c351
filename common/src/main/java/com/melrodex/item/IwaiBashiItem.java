/*
 * A plain item that adds nothing to Item; anything done with it is handled where it is aimed.
 */
package com.melrodex.item;

import net.minecraft.world.item.Item;

/**
 * 祝い箸。開けた重箱に向けて使うと、狙ったひと品を食べる（{@link com.melrodex.block.JubakoBlock#interact}）。
 * 箸そのものには働きがない。
 */
public class IwaiBashiItem extends Item {

    public IwaiBashiItem(Item.Properties properties) {
        super(properties);
    }
}
