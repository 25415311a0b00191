// Stand-in for com.mojang.brigadier.CommandDispatcher, written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String input, S source) {
        String line = input.trim();
        // Splits on runs of whitespace, so every argument takes exactly one word; Brigadier reads
        // with a StringReader and lets an argument type consume several words.
        String[] tokens = line.isEmpty() ? new String[0] : line.split("\\s+");
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        try {
            for (String token : tokens) {
                CommandNode<S> next = null;
                CommandNode<S> lit = node.getChild(token);
                if (lit instanceof LiteralCommandNode<S> && lit.canUse(source)) {
                    next = lit;
                } else {
                    for (CommandNode<S> child : node.getChildren()) {
                        // Takes the first usable argument child and stops with an error if its
                        // parse fails, where Brigadier tries every argument child.
                        if (child instanceof ArgumentCommandNode<S, ?> arg && child.canUse(source)) {
                            args.put(arg.getName(), arg.getType().parse(token));
                            next = child;
                            break;
                        }
                    }
                }
                if (next == null) {
                    throw new CommandSyntaxException("Unknown or incomplete command: " + line);
                }
                node = next;
            }
            if (node == root || node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + line);
            }
            return new ParseResults<>(line, new CommandContext<>(source, line, args, node.getCommand()), null);
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(line, new CommandContext<>(source, line, args, null), e);
        }
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error() != null) {
            throw parse.error();
        }
        CommandContext<S> context = parse.context();
        return context.getCommand().run(context);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }
}
