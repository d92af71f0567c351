// Stand-in for NeoForge's ModList: written from this mod's calls, not the real class.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    /**
     * Only these two ids, plus any given to add, count as loaded here.
     */
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));

    public static ModList get() { return INSTANCE; }

    public void add(String modId) { loaded.add(modId); }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
