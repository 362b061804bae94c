// Stand-in for Minecraft 1.20.1 / Forge 47 (net.minecraft.client.gui.screens.inventory.CraftingScreen), written from this mod's calls.
package net.minecraft.client.gui.screens.inventory;

public class CraftingScreen extends net.minecraft.client.gui.screens.Screen {
}
