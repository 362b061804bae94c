// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.GrindstoneMenu, written from this mod's calls.
package net.minecraft.world.inventory;

public class GrindstoneMenu extends AbstractContainerMenu {
    public GrindstoneMenu() {
        addSlot(new Slot());
        addSlot(new Slot());
        addSlot(new Slot());
    }
}
