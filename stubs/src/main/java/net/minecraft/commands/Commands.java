// Stand-in for net.minecraft.commands.Commands, written from the mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Only the difficulty command is registered here, while the game's Commands registers every
     * vanilla command.
     */
    public Commands() {
        LiteralArgumentBuilder<CommandSourceStack> difficulty = literal("difficulty");
        difficulty.requires(s -> s.hasPermission(2)).executes(ctx -> {
            Difficulty current = ctx.getSource().getServer().getWorldData().getDifficulty();
            ctx.getSource().sendSuccess(() -> Component.literal("The difficulty is " + current.getKey()), false);
            return current.getId();
        });
        for (Difficulty d : Difficulty.values()) {
            difficulty.then(literal(d.getKey()).executes(ctx -> {
                var server = ctx.getSource().getServer();
                if (server.getWorldData().getDifficulty() == d) {
                    throw new CommandSyntaxException("The difficulty did not change; it is already set to " + d.getKey());
                }
                if (server.getWorldData().isDifficultyLocked()) {
                    throw new CommandSyntaxException("The difficulty is locked");
                }
                server.setDifficulty(d, false);
                ctx.getSource().sendSuccess(() -> Component.literal("The difficulty has been set to " + d.getKey()), true);
                return 0;
            }));
        }
        dispatcher.register(difficulty);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /**
     * The game also sends a line showing where in the input parsing stopped, and turns other
     * exceptions into a failure message; here only syntax errors are caught and only their message
     * is sent.
     */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }
}
