/*
 * Declares the client config spec with one boolean option, on by default, for the taiko
 * accompaniment; SPEC is built only after that value is defined on the shared builder.
 */
package com.melrodex.client;

import com.melrodex.platform.config.ModConfigSpec;

public final class ClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue TAIKO_ACCOMPANIMENT = BUILDER
            .comment("Play the taiko accompaniment that follows the mochitsuki tempo.")
            .define("mochitsuki.taikoAccompaniment", true);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private ClientConfig() {
    }
}
