// Stand-in for Brigadier's RootCommandNode: written from this mod's calls, not the real class.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.ParsedArgument;
import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, s -> true); }

    @Override public String getName() { return ""; }
    @Override public void parse(StringReader reader, Map<String, ParsedArgument<S, ?>> arguments) {}
}
