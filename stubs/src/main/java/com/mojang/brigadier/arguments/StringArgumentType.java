// Stand-in for Minecraft 1.20.1 / Forge 47 (com.mojang.brigadier.arguments.StringArgumentType), written from this mod's calls.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
