/*
 * Carries the wanderer's two trade lists for listeners. Each getter returns the exact list given
 * to the constructor, so additions made by listeners land in the caller's lists.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;

import java.util.List;

import net.minecraft.class_3853;

/** Carries the wandering trader's generic and rare trade lists. */
public class WandererTradesEvent extends Event {
    private final List<class_3853.class_1652> generic;
    private final List<class_3853.class_1652> rare;

    public WandererTradesEvent(List<class_3853.class_1652> generic, List<class_3853.class_1652> rare) {
        this.generic = generic;
        this.rare = rare;
    }

    public List<class_3853.class_1652> getGenericTrades() {
        return generic;
    }

    public List<class_3853.class_1652> getRareTrades() {
        return rare;
    }
}
