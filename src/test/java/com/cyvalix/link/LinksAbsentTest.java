/*
 * Starts the game with no extra mod reported loaded, then checks that every link stays off and
 * that EMC exchange and storage insertion take their plain paths. Reflection reads each link
 * class's static registered flag, so the check does not depend on any link method.
 */
package com.cyvalix.link;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;
import com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet;
import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;
import moze_intel.projecte.api.ProjectEAPI;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs N1-N9 with none of the other mods present: no link runs. */
class LinksAbsentTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    @Test
    void noLinkIsInitialised() throws Exception {
        for (Class<?> c : List.of(IronsSpellLink.class, IceAndFireLink.class, AlexCavesLink.class, TwilightLink.class,
                AlexMobsLink.class, MoreLink.class, FtbQuestLink.class, EmcLink.class)) {
            Field f = c.getDeclaredField("registered");
            f.setAccessible(true);
            // The class name is the failure message, so a failure names the link that registered.
            assertFalse(f.getBoolean(null), c.getSimpleName());
        }
    }

    @Test
    void emcExchangeAndStorageFallBackWithoutTheirMods() {
        ServerPlayer p = game.player();
        PlayerData d = ModCapabilities.get(p);
        // Plenty of EMC is stored, so a zero balance after the exchange cannot be put down to
        // cost.
        ProjectEAPI.getTransmutationProxy().getKnowledgeProviderFor(p.m_20148_()).setEmc(BigInteger.valueOf(100_000));
        Packets.C2SExchangeCoin m = new Packets.C2SExchangeCoin();
        m.material = 6;
        m.count = 100;
        PacketHandler.CHANNEL.sendToServer(m);
        game.tick(1);
        assertEquals(0, d.getCoins());
        // A Beyond Dimensions net exists for the player, so the null lookup below shows the items
        // bypassed it, rather than finding no net.
        DimensionsNet net = DimensionsNet.createPrimaryNet(p, 100);
        assertTrue(StorageLink.insert(p, new ItemStack(Items.f_42416_, 5)).m_41619_());
        assertEquals(5, p.m_150109_().m_8020_(0).m_41613_()); // into the inventory, not Beyond Dimensions
        assertNull(net.getUnifiedStorage().getStackByKey(new ItemStackKey(new ItemStack(Items.f_42416_))));
    }
}
