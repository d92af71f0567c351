// Stand-in for DataFixerUpper's App (a value of kind F): written from this mod's calls, not the real class.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
