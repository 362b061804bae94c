// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.common.ForgeConfigSpec), written from this mod's calls.
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public static class BooleanValue {
    }
    public static class Builder {
    }
    public static class DoubleValue {
    }
    public static class EnumValue<T> {
    }
    public static class IntValue {
    }
}
