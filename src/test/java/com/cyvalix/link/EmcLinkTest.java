/*
 * Checks the ProjectE link in three ways: EMC from items dropped by a kill turned into coins, a
 * damage bonus from EMC held in the main hand, and buying coins with the player's stored EMC
 * through the exchange packet. Item EMC values are set directly on EMCProxyImpl before each case.
 * hex resets coins to 0 after installing the hex, so each balance starts from a known point.
 */
package com.cyvalix.link;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;
import moze_intel.projecte.api.ProjectEAPI;
import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.impl.EMCProxyImpl;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job N8 (and packet E14): ProjectE's EMC, with projecte reported loaded. */
class EmcLinkTest {
    @BeforeAll
    static void start() {
        TestGame.start("projecte");
        HexConfig.COIN_MIN.set(0); // ordinary kills pay no coins of their own
        HexConfig.COIN_MAX.set(0);
    }

    /**
     * Follows the same datapack steps as LinkTests.hex, plus the coin reset, so the assertions
     * read only the coins earned in the current test.
     */
    static PlayerData hex(String event) throws Exception {
        Path f = Files.createDirectories(game.gameDir.resolve("world/datapacks/t/data/hexworkshop/hextech")).resolve("hex_emc_t.json");
        Files.writeString(f, "{\"event\":\"" + event + "\"}");
        game.server().reloadResources();
        PlayerData d = ModCapabilities.get(game.player());
        d.getHexes().clear();
        d.applyHex("hex_emc_t");
        d.setCoins(0);
        return d;
    }

    /** The player kills a zombie that holds the item (a held item always drops, as a picked-up one does). */
    static void killZombieHolding(Item item) {
        ServerPlayer p = game.player();
        Monster z = EntityType.ZOMBIE.m_20615_(p.m_9236_());
        p.m_9236_().m_7967_(z);
        z.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        z.m_21409_(EquipmentSlot.MAINHAND, 2.0f);
        // The hit uses a source built from the player and an amount of 100, so the kill happens in
        // this one call.
        z.m_6469_(p.m_269291_().m_269075_(p), 100f);
    }

    static float hitWhileHolding(long emc, float amount) {
        ServerPlayer p = game.player();
        // The EMC value goes on the item the player then holds, so the bonus depends only on the
        // emc argument.
        EMCProxyImpl.INSTANCE.setValue(Items.f_42616_, emc);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42616_));
        LivingEntity z = EntityType.ZOMBIE.m_20615_(p.m_9236_());
        p.m_9236_().m_7967_(z);
        z.m_6469_(p.m_269291_().m_269075_(p), amount);
        // Emptying the hand afterwards keeps the held item from affecting later calls.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Damage is read as 20 minus the zombie's value after the hit.
        return 20f - z.m_21223_();
    }

    static void exchange(int coins) {
        Packets.C2SExchangeCoin m = new Packets.C2SExchangeCoin();
        // 6 is the material code both EMC exchange tests send; count is the number of coins asked
        // for.
        m.material = 6;
        m.count = coins;
        PacketHandler.CHANNEL.sendToServer(m);
        // One tick lets the server handle the packet before the caller reads the result.
        game.tick(1);
    }

    @Test
    void killDropsTransmuteIntoCoins() throws Exception {
        EMCProxyImpl.INSTANCE.setValue(Items.f_42415_, 8192);
        PlayerData d = hex("emc_transmute:0.5");
        killZombieHolding(Items.f_42415_);
        assertEquals(16, d.getCoins()); // 8192 x 0.5 / 256
    }

    @Test
    void everyFifthTransmuteDoubles() throws Exception {
        EMCProxyImpl.INSTANCE.setValue(Items.f_42415_, 512);
        PlayerData d = hex("emc_transmute:3,class_emc_double:1");
        // Five kills in one test put the doubling on the fifth; 512 EMC at a ratio capped at 1
        // gives 512 / 256 = 2 coins per kill.
        for (int i = 0; i < 5; i++) killZombieHolding(Items.f_42415_);
        assertEquals(12, d.getCoins()); // 2+2+2+2+4, ratio capped at 1
    }

    @Test
    void wealthAddsOnePercentPer2000EmcHeld() throws Exception {
        hex("emc_wealth:2");
        // 10 000 / 2000 = 5 steps, so +5% × power 2 = +10%, giving 11.
        assertEquals(11f, hitWhileHolding(10_000, 10f), 1e-4);
        assertEquals(14f, hitWhileHolding(1_000_000, 10f), 1e-4); // +20% cap x power
        // 1 999 EMC is short of one 2000 step, so no bonus applies.
        assertEquals(10f, hitWhileHolding(1_999, 10f), 1e-4);
    }

    @Test
    void exchangeEmcForCoins() throws Exception {
        IKnowledgeProvider kp = ProjectEAPI.getTransmutationProxy().getKnowledgeProviderFor(game.player().m_20148_());
        PlayerData d = hex("emc_bargain:1");
        kp.setEmc(BigInteger.valueOf(20_000));
        // 150 changes nothing, although 150 × 256 / 2 = 19200 would fit in the 20000 held.
        exchange(150);
        assertEquals(0, d.getCoins());
        // 200 coins cost 200 × 256 / 2 = 25600, more than is held, so the exchange is refused with
        // the message checked next.
        exchange(200);
        assertEquals("[action bar] Not enough EMC (need 25600, have 20000)", TestGame.last());
        exchange(100);
        assertEquals(100, d.getCoins());
        assertEquals(BigInteger.valueOf(7_200), kp.getEmc()); // 100 x 256 / (1 + 1)
        assertEquals("[action bar] Exchanged EMC for 100 coins", TestGame.last());
    }
}
