/*
 * Holds the deferred item register for the "hexworkshop" namespace, which registers one item,
 * hex_coin, made by the HexCoinItem constructor.
 */
package com.cyvalix.registry;

import com.cyvalix.item.HexCoinItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    
    public static final DeferredRegister<Item> ITEMS = 
        DeferredRegister.create(ForgeRegistries.ITEMS, "hexworkshop");
    
    /**
     * The supplier runs at registration time, and calling get() before that fails.
     */
    public static final RegistryObject<Item> HEX_COIN = ITEMS.register("hex_coin",
        HexCoinItem::new);
    
}
