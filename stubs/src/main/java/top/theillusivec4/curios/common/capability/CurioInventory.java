// Stand-in for Curios' top.theillusivec4.curios.common.capability.CurioInventory, written from this mod's calls.
package top.theillusivec4.curios.common.capability;

import net.minecraftforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.inventory.DynamicStackHandler;

public class CurioInventory implements ICuriosItemHandler {
    private final DynamicStackHandler equipped;

    /**
     * One list here; Curios groups equipped slots by slot type.
     */
    public CurioInventory(int slots) {
        this.equipped = new DynamicStackHandler(slots);
    }

    @Override
    public IItemHandlerModifiable getEquippedCurios() {
        return equipped;
    }
}
