// Stand-in for Brigadier's Suggestions: written from this mod's calls, not the real class.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** Completions for the input from start on. */
public record Suggestions(int start, List<String> list) {
    public List<String> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }
}
