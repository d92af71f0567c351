// Stand-in for Minecraft's Language: written from this mod's calls, not the real class.
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The key -> text map that translatable text resolves through; filled from lang files by the host. */
public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new ConcurrentHashMap<>();

    private Language() {}

    /**
     * One fixed instance; Minecraft's Language is swapped whole through a static inject(Language).
     */
    public static Language getInstance() { return INSTANCE; }

    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }
    public boolean has(String key) { return entries.containsKey(key); }
    /** Adds (or replaces) translations. */
    public void inject(Map<String, String> translations) { entries.putAll(translations); }
}
