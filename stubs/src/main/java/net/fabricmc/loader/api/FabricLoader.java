// Stand-in for Fabric's FabricLoader: written from this mod's calls, not the real class.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "fabricloader", "fabric-api", "java"));

    public static FabricLoader getInstance() { return INSTANCE; }

    public void add(String modId) { loaded.add(modId); }

    public boolean isModLoaded(String modId) { return loaded.contains(modId); }

    /** The game directory's config folder; the game directory is the system property standin.gameDir. */
    public Path getConfigDir() { return Path.of(System.getProperty("standin.gameDir", "run"), "config"); }
}
