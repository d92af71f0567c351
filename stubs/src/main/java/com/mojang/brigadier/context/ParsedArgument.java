// Stand-in for Brigadier's ParsedArgument: written from this mod's calls, not the real class.
package com.mojang.brigadier.context;

/** An argument's value and where it stood in the input. */
public record ParsedArgument<S, T>(int start, int end, T result) {
    public T getResult() { return result; }
}
