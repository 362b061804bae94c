// Stand-in for Sophisticated Backpacks' net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks, written from this mod's calls.
package net.p3pp3rf1y.sophisticatedbackpacks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

@Mod(SophisticatedBackpacks.MOD_ID)
public class SophisticatedBackpacks {
    public static final String MOD_ID = "sophisticatedbackpacks";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    /**
     * Only one backpack item is registered here, while the real mod registers several backpack
     * tiers.
     */
    public static final RegistryObject<BackpackItem> BACKPACK = ITEMS.register("backpack", () -> new BackpackItem(27));

    public SophisticatedBackpacks() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.register(SophisticatedBackpacks.class);
    }

    @SubscribeEvent
    public static void onAttachItemCapabilities(AttachCapabilitiesEvent<ItemStack> event) {
        if (event.getObject().m_41720_() instanceof BackpackItem backpack) {
            event.addCapability(new ResourceLocation(MOD_ID, "backpack"), backpack.createProvider(event.getObject()));
        }
    }
}
