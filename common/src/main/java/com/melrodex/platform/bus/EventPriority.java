package com.melrodex.platform.bus;

/** Listener invocation order: {@link #HIGHEST} runs first, {@link #LOWEST} last. Declaration order is the dispatch order. */
public enum EventPriority {
    /**
     * Listeners sort by this enum's natural order, so a constant inserted here runs between its
     * neighbours.
     */
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
