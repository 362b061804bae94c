// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.IceAndFire, written from this mod's calls.
package com.github.alexthe666.iceandfire;

import com.github.alexthe666.iceandfire.entity.IafEntityRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(IceAndFire.MODID)
public class IceAndFire {
    public static final String MODID = "iceandfire";

    public IceAndFire() {
        IafEntityRegistry.ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
