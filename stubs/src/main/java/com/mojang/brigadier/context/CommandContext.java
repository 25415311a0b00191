// Stand-in for com.mojang.brigadier.context.CommandContext, written from the mod's calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Command<S> command;

    /**
     * Input and arguments are dropped; Brigadier's context keeps both.
     */
    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command) {
        this.source = source;
        this.command = command;
    }

    public S getSource() { return source; }
    public Command<S> getCommand() { return command; }
}
