/*
 * Starts the TestGame and checks the mod's creative tab: its title, that its icon is the
 * hexworkshop:hex_coin item, and that the tab lists only that one item.
 */
package com.cyvalix.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvalix.TestGame;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job F2: the mod's creative tab, registered when the host fires registration. */
class ModCreativeTabsTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    @Test
    void theTabHoldsTheCoin() {
        CreativeModeTab tab = ModCreativeTabs.CYVALIX_TAB.get();
        assertEquals("Hex Workshop", tab.getDisplayName().getString());
        assertEquals(ForgeRegistries.ITEMS.getValue(new ResourceLocation("hexworkshop", "hex_coin")), tab.getIconItem().m_41720_());
        assertEquals(1, tab.getDisplayItems().size());
        assertEquals(tab.getIconItem().m_41720_(), tab.getDisplayItems().get(0).m_41720_());
    }
}
