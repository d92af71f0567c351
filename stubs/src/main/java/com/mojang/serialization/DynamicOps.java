// Stand-in for DataFixerUpper's DynamicOps: written from this mod's calls, not the real class.
package com.mojang.serialization;

public class DynamicOps<T> {
}
