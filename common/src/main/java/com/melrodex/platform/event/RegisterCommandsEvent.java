/*
 * Passes the server's command dispatcher to listeners, together with the selection that names
 * which environment the commands are built for and the build context that argument types need to
 * resolve registry content. Listeners register directly into the dispatcher. The event holds
 * nothing beyond these three references.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** Fired when the server builds its command tree; listeners add their commands to the dispatcher. */
public class RegisterCommandsEvent extends Event {
    private final CommandDispatcher<CommandSourceStack> dispatcher;
    private final Commands.CommandSelection selection;
    private final CommandBuildContext context;

    public RegisterCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher,
                                 Commands.CommandSelection selection, CommandBuildContext context) {
        this.dispatcher = dispatcher;
        this.selection = selection;
        this.context = context;
    }

    /**
     * The live dispatcher, not a copy, so anything added here is part of the server's tree.
     */
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public Commands.CommandSelection getCommandSelection() { return selection; }

    public CommandBuildContext getBuildContext() { return context; }
}
