package com.melrodex.platform;

import java.util.ServiceLoader;

/**
 * The single access point to loader-specific behaviour. The {@link PlatformHelper}
 * implementation is supplied by the loader module and found via {@link java.util.ServiceLoader}.
 */
public final class Platform {
    /**
     * Resolved once, when the class initialises. If no loader module is present, the first use of
     * Platform fails. With several providers, only the first one found is used.
     */
    private static final PlatformHelper HELPER = ServiceLoader
            .load(PlatformHelper.class, Platform.class.getClassLoader())
            .findFirst()
            .orElseThrow(() -> new IllegalStateException(
                    "No PlatformHelper for New Year's Delight: the loader module is missing"));

    private Platform() {
    }

    public static PlatformHelper get() {
        return HELPER;
    }
}
