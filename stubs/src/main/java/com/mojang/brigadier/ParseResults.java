// Stand-in for com.mojang.brigadier.ParseResults, written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record ParseResults<S>(String input, CommandContext<S> context, CommandSyntaxException error) {
}
