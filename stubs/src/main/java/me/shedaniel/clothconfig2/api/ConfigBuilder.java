// Stand-in for Minecraft 1.20.1 / Forge 47 (me.shedaniel.clothconfig2.api.ConfigBuilder), written from this mod's calls.
package me.shedaniel.clothconfig2.api;

public interface ConfigBuilder {
}
