// Stand-in for DataFixerUpper's Applicative: written from this mod's calls, not the real class.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/**
 * DataFixerUpper's Applicative has no combine, and offers point, map and ap instead.
 */
public interface Applicative<F extends K1, Mu> {
    /** Combines the parts into one value built by f from their results, in order. */
    <R> App<F, R> combine(List<App<F, ?>> parts, Function<Object[], R> f);
}
