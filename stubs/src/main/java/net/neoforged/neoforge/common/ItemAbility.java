// Stand-in for NeoForge's ItemAbility: written from this mod's calls, not the real class.
package net.neoforged.neoforge.common;

import java.util.HashMap;
import java.util.Map;

public final class ItemAbility {
    private static final Map<String, ItemAbility> BY_NAME = new HashMap<>();
    private final String name;

    private ItemAbility(String name) { this.name = name; }

    public static ItemAbility get(String name) { return BY_NAME.computeIfAbsent(name, ItemAbility::new); }

    public String name() { return name; }
}
