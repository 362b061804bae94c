// Stand-in for Minecraft 1.20.1 / Forge 47 (com.mojang.brigadier.CommandDispatcher), written from this mod's calls.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
