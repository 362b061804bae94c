// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.entity.living.MobSpawnEvent), written from this mod's calls.
package net.minecraftforge.event.entity.living;

public class MobSpawnEvent extends net.minecraftforge.event.entity.EntityEvent {
    public static class FinalizeSpawn extends net.minecraftforge.event.entity.living.MobSpawnEvent {
    }
}
