/*
 * Creates a deferred creative-tab register in the "hexworkshop" namespace and adds one tab,
 * "cyvalix", built from a chain that takes a hex coin stack, a component keyed "itemGroup.cyvalix"
 * and a callback. The register must be attached to the mod event bus for its entries to exist.
 */
package com.cyvalix.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.f_279569_, "hexworkshop");

    /**
     * The lambdas call ModItems.HEX_COIN.get() only when the tab is built or filled, so the coin
     * item must already be registered by then; the callback puts exactly one coin stack into the
     * output.
     */
    public static final RegistryObject<CreativeModeTab> CYVALIX_TAB = TABS.register("cyvalix",
        () -> CreativeModeTab.builder()
            .m_257737_(() -> new ItemStack(ModItems.HEX_COIN.get()))
            .m_257941_(Component.m_237115_("itemGroup.cyvalix"))
            .m_257501_((params, output) -> output.m_246342_(new ItemStack(ModItems.HEX_COIN.get())))
            .m_257652_()
    );
}
