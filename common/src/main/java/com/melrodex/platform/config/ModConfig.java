package com.melrodex.platform.config;

/** Namespace for mod-config types. */
public final class ModConfig {
    /**
     * Holds only the Type enum; never instantiated.
     */
    private ModConfig() {}

    public enum Type { COMMON, CLIENT }
}
