// Stand-in for Brigadier's CommandSyntaxException: written from this mod's calls, not the real class.
package com.mojang.brigadier.exceptions;

import org.jetbrains.annotations.Nullable;

/** Bad command input (or a command that cannot run), with where in the input it went wrong. */
public class CommandSyntaxException extends Exception {
    private final @Nullable String input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }
    public CommandSyntaxException(String message, @Nullable String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() { return super.getMessage(); }
    public @Nullable String getInput() { return input; }
    public int getCursor() { return cursor; }

    @Override public String getMessage() {
        // Shows all input before the cursor; Brigadier shows only its last ten characters, after
        // "...", when longer.
        return input == null || cursor < 0 ? getRawMessage() : getRawMessage() + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
