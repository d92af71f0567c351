// Stand-in for Brigadier's CommandDispatcher: written from this mod's calls, not the real class.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

/** The command tree: register literals, then parse and run input against it. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the input (first matching path, literals before arguments) into a runnable context. */
    public CommandContext<S> parse(String input, S source) throws CommandSyntaxException {
        // Brigadier's parse returns ParseResults and leaves errors to execute; this one throws at
        // once.
        StringReader reader = new StringReader(input);
        Map<String, ParsedArgument<S, ?>> arguments = new HashMap<>();
        CommandNode<S> end = parseNodes(root, reader, source, arguments);
        if (end == null || end.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        }
        return new CommandContext<>(source, input, arguments, end.getCommand());
    }

    private CommandNode<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, ParsedArgument<S, ?>> arguments) {
        int start = reader.getCursor();
        // The first child whose path reaches a command wins; Brigadier tries only a literal
        // matching the word, else the arguments, and keeps the best parse.
        for (CommandNode<S> child : node.orderedChildren()) {
            if (!child.canUse(source)) continue;
            Map<String, ParsedArgument<S, ?>> tried = new HashMap<>(arguments);
            reader.setCursor(start);
            try {
                child.parse(reader, tried);
            } catch (CommandSyntaxException e) {
                continue;
            }
            if (!reader.canRead()) {
                if (child.getCommand() == null) continue;
                arguments.putAll(tried);
                return child;
            }
            if (reader.peek() != ' ') continue;
            reader.skip();
            CommandNode<S> end = parseNodes(child, reader, source, tried);
            if (end != null) {
                arguments.putAll(tried);
                return end;
            }
        }
        reader.setCursor(start);
        return null;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(input, source);
        return context.getCommand().run(context);
    }
}
