/*
 * Holds a profession's trade map and its class_3852 type for listeners. The getter returns the
 * same map passed to the constructor, so a listener that edits its lists edits the object the
 * caller supplied.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;

import net.minecraft.class_3852;
import net.minecraft.class_3853;

/** Carries the trade lists of a villager profession. */
public class VillagerTradesEvent extends Event {
    /**
     * Maps each int key to its own list of trade entries.
     */
    private final Int2ObjectMap<List<class_3853.class_1652>> trades;
    private final class_3852 type;

    public VillagerTradesEvent(Int2ObjectMap<List<class_3853.class_1652>> trades, class_3852 type) {
        this.trades = trades;
        this.type = type;
    }

    public Int2ObjectMap<List<class_3853.class_1652>> getTrades() {
        return trades;
    }

    public class_3852 getType() {
        return type;
    }
}
