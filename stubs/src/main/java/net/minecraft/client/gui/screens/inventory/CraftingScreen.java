// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.CraftingScreen, written from this mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CraftingScreen extends Screen {
    public CraftingScreen(Component title) {
        super(title);
    }
}
