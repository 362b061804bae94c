// Stand-in for Iron's Spellbooks' io.redspace.ironsspellbooks.IronsSpellbooks, written from this mod's calls.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    public IronsSpellbooks() {
        // Only the attribute registry is registered here, unlike the full mod.
        AttributeRegistry.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
