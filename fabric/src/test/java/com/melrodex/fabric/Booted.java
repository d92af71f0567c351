package com.melrodex.fabric;

import standin.Boot;

/** The one Fabric start that this module's tests share: the mod's registries live for the whole JVM. */
final class Booted {
    static final Boot BOOT = Boot.start("fabric");

    private Booted() {
    }
}
