// Stand-in for com.mojang.brigadier.arguments.StringArgumentType, written from the mod's calls.
package com.mojang.brigadier.arguments;

public final class StringArgumentType implements ArgumentType<String> {
    @Override
    public String parse(String token) { return token; }
}
