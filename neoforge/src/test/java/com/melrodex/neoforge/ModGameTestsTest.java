/*
 * Runs every game test the mod registers, through the shared boot, and fails listing each failing
 * test's name and message.
 */
package com.melrodex.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.GameTests;

/** The mod's own game tests (test/NYDGameTests), run on NeoForge, the loader that registers them. */
class ModGameTestsTest {
    @Test
    void everyGameTestPasses() {
        List<GameTests.Result> results = GameTests.run(Booted.BOOT);
        assertFalse(results.isEmpty(), "the game tests are found");
        // Comparing with an empty list shows every failure in one message.
        assertEquals(List.of(), results.stream().filter(r -> !r.passed()).map(r -> r.name() + ": " + r.message()).toList());
    }
}
