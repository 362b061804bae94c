// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraftforge.event.entity.player.ItemTooltipEvent), written from this mod's calls.
package net.minecraftforge.event.entity.player;

public class ItemTooltipEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
}
