// Stand-in for Brigadier's CommandContext: written from this mod's calls, not the real class.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/** One parsed command: who runs it, the input, the parsed arguments by name and the command to run. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final @Nullable Command<S> command;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, @Nullable Command<S> command) {
        this.source = source;
        this.input = input;
        this.arguments = Map.copyOf(arguments);
        this.command = command;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public @Nullable Command<S> getCommand() { return command; }

    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object result = argument.getResult();
        // int.class and other primitives always fail here; Brigadier maps them to wrapper types
        // first.
        if (!clazz.isInstance(result)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
        }
        return clazz.cast(result);
    }
}
