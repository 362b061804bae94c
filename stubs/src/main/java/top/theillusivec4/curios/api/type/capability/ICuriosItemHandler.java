// Stand-in for Curios API's top.theillusivec4.curios.api.type.capability.ICuriosItemHandler, written from this mod's calls.
package top.theillusivec4.curios.api.type.capability;

import net.minecraftforge.items.IItemHandlerModifiable;

public interface ICuriosItemHandler {
    IItemHandlerModifiable getEquippedCurios();
}
