package com.melrodex.platform.extensions;

import java.util.Arrays;

import net.minecraft.world.item.ItemUseAnimation;

/**
 * The {@code CUSTOM} use animation, looked up by name so this compiles where the
 * constant does not exist; falls back to {@code NONE} there.
 */
public final class UseAnims {

    /**
     * Resolved once when the class loads; without a CUSTOM constant, items using this animate as
     * NONE.
     */
    public static final ItemUseAnimation CUSTOM = Arrays.stream(ItemUseAnimation.values())
            .filter(anim -> anim.name().equals("CUSTOM"))
            .findFirst()
            .orElse(ItemUseAnimation.NONE);

    private UseAnims() {
    }
}
