/*
 * Holds the single NeoForge boot shared by this module's tests.
 */
package com.melrodex.neoforge;

import standin.Boot;

/** The one NeoForge start that this module's tests share: the mod's registries live for the whole JVM. */
final class Booted {
    static final Boot BOOT = Boot.start("neoforge");

    private Booted() {
    }
}
