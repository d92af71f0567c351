// Stand-in for NeoForge's ModConfig: written from this mod's calls, not the real class.
package net.neoforged.fml.config;



public final class ModConfig {
    private ModConfig() {}

    public enum Type { COMMON, CLIENT, SERVER, STARTUP, LOCAL }
}
