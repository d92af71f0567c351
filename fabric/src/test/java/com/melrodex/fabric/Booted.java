/*
 * Holds the one Fabric boot that all this module's tests share. A static initializer sets the
 * nyd.autotest property first, so the start reads it.
 */
package com.melrodex.fabric;

import standin.Boot;

/** The one Fabric start that this module's tests share: the mod's registries live for the whole JVM. */
final class Booted {
    static final Boot BOOT;

    static {
        // The dev autotest hook is optional by design. With nyd.autotest set and no AutoTest class on the
        // class path, the client start logs the absence and goes on, so every Fabric test boots through it.
        System.setProperty("nyd.autotest", "on");
        BOOT = Boot.start("fabric");
    }

    private Booted() {
    }
}
