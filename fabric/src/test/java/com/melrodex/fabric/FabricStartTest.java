package com.melrodex.fabric;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import standin.Boot;

class FabricStartTest {
    static final Boot B = Booted.BOOT;

    @Test
    void boots() {
        assertNotNull(B.player);
    }
}
