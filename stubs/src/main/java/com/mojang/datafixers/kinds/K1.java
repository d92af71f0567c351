// Stand-in for DataFixerUpper's K1 (type witness): written from this mod's calls, not the real class.
package com.mojang.datafixers.kinds;

public interface K1 {
}
