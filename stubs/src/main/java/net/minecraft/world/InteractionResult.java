// Stand-in for Minecraft 1.20.1's net.minecraft.world.InteractionResult, written from this mod's calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
