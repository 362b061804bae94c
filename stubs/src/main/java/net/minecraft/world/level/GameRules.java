// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.world.level.GameRules), written from this mod's calls.
package net.minecraft.world.level;

public class GameRules {
    public static class BooleanValue {
    }
    public static enum Category {
        ;
    }
    public static class Key<T> {
    }
}
