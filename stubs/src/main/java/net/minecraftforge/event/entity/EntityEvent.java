// Stand-in for Forge 47 (net.minecraftforge.event.entity.EntityEvent), written from this mod's calls.
package net.minecraftforge.event.entity;

public class EntityEvent extends net.minecraftforge.eventbus.api.Event {
}
