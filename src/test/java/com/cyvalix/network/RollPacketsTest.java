/*
 * Drives roll, forge, reroll, equipment and enemy-purchase packets through TestGame.send as the
 * client would. It checks the player data, the replies, the copies in ClientDataStore and the open
 * screen. Most tests start from fresh, which sets coins and XP level and zeroes the draw count
 * that the XP price depends on. Some tests store an offer directly with offer so that choose can
 * be tested on known ids. Tests that change HexConfig values restore them in finally, because
 * other tests here rely on them.
 */
package com.cyvalix.network;

import static com.cyvalix.TestGame.reset;
import static com.cyvalix.TestGame.told;
import static com.cyvalix.TestGame.data;
import static com.cyvalix.TestGame.send;
import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.client.ClientDataStore;
import com.cyvalix.client.gui.EquipRollScreen;
import com.cyvalix.client.gui.RollScreen;
import com.cyvalix.config.HexConfig;
import com.cyvalix.hextech.HextechRarity;
import com.cyvalix.hextech.HextechRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs E1, E3-E11: the roll and shop packets, sent as the client sends them, and what the server did and sent back. */
class RollPacketsTest {
    /**
     * Neither packet is given any field here, so one instance of each serves every send.
     */
    static final Packets.C2SRequestDraw DRAW = new Packets.C2SRequestDraw();
    static final Packets.C2SCancelRoll CANCEL = new Packets.C2SCancelRoll();

    @BeforeAll
    static void start() {
        TestGame.start();
    }

    static void fresh(int coins, int level) {
        reset(coins, level);
        // The draw count is zeroed because the XP price grows with it: 400 at count 0, 440 after
        // one draw.
        data().setDrawCount(0);
    }

    static List<String> options() {
        // Throws if no roll is pending, so call it only after a draw, buy or offer.
        return data().getPendingRoll().options;
    }

    static HextechRarity rarity(String hex) {
        return HextechRegistry.get(hex).rarity;
    }

    static Packets.C2SChooseRoll choose(int i) {
        Packets.C2SChooseRoll m = new Packets.C2SChooseRoll();
        m.index = i;
        return m;
    }

    static Packets.C2SBuyForge forge(int tier) {
        Packets.C2SBuyForge m = new Packets.C2SBuyForge();
        m.tier = tier;
        return m;
    }

    static Packets.C2SBuyEquip equip(int price) {
        Packets.C2SBuyEquip m = new Packets.C2SBuyEquip();
        m.price = price;
        return m;
    }

    static Packets.C2SSellEquip sell(int i) {
        Packets.C2SSellEquip m = new Packets.C2SSellEquip();
        m.index = i;
        return m;
    }

    /** Puts an offer on the server as a draw/buy would have stored it. */
    static void offer(boolean forge, boolean equip, int tier, String... ids) {
        PlayerData.RollOffer o = new PlayerData.RollOffer(forge, equip, tier);
        o.options.addAll(List.of(ids));
        data().setPendingRoll(o);
    }

    @Test
    void drawPaysXpAndOpensTheRollScreen() {
        fresh(0, 17);
        // In vanilla's XP curve, level 17 totals 394 points, short of 400, while level 18 totals
        // 441. Paying 400 leaves 41, which is level 4.
        assertEquals(told("Not enough XP (need 400)"), send(DRAW));
        fresh(0, 18);
        send(DRAW);
        assertEquals(4, game.player().f_36078_);
        assertEquals(1, data().getDrawCount());
        assertEquals(3, options().size());
        assertInstanceOf(RollScreen.class, game.client.f_91080_);
        send(CANCEL);
        // 13 more levels bring the player back to 17, but after one draw the price is 440.
        run("/xp add @s 13 levels");
        assertEquals(told("Not enough XP (need 440)"), send(DRAW));
    }

    @Test
    void drawRefusesWhilePendingOrWithFullSlots() {
        fresh(0, 100);
        send(DRAW);
        assertEquals(told("Finish your current choice first"), send(DRAW));
        send(CANCEL);
        data().applyHex("hex_goldmine");
        HexConfig.HEX_SLOT_COUNT.set(1);
        try {
            // One hex held against a limit of 1 stops the draw before any offer is stored.
            assertEquals(told("Hex slots full (1/1)"), send(DRAW));
            assertNull(data().getPendingRoll());
        } finally {
            // Put back to 16, the limit the other tests expect; slot_boost later takes it to 17.
            HexConfig.HEX_SLOT_COUNT.set(16);
        }
    }

    @Test
    void drawPityAndEnemyProgress() {
        fresh(0, 100);
        // Counters sit at their trigger values. Gold pity at 3 makes this draw all gold and resets
        // to 0. drawToEnemy at 4 gives the enemies a hex and resets to 0.
        data().setPityGold(3);
        data().setDrawToEnemy(4);
        assertTrue(send(DRAW).get(0).startsWith("[action bar] Enemies gained hex "));
        assertEquals(1, data().getEnemyHexes().size());
        assertEquals(0, data().getDrawToEnemy());
        options().forEach(id -> assertEquals(HextechRarity.GOLD, rarity(id), id));
        assertEquals(0, data().getPityGold());
        send(CANCEL);
        // With prismatic pity at 7 the next draw is all prismatic, while drawToEnemy only climbs
        // from 0 to 1.
        data().setPityPrismatic(7);
        send(DRAW);
        options().forEach(id -> assertEquals(HextechRarity.PRISMATIC, rarity(id), id));
        assertEquals(0, data().getPityPrismatic());
        assertEquals(1, data().getDrawToEnemy());
    }

    @Test
    void chooseAddsLevelsUpOrRefundsAHex() {
        fresh(0, 0);
        offer(false, false, 0, "hex_fire_blade", "hex_goldmine", "hex_poison_blade");
        // Indexes 3 and -1 lie outside the three options and leave the offer in place.
        send(choose(3));
        send(choose(-1));
        assertNotNull(data().getPendingRoll());
        send(choose(1));
        assertNull(data().getPendingRoll());
        assertEquals("hex_goldmine", data().getHexes().get(0).id);
        assertEquals("hex_goldmine", ClientDataStore.hexes.get(0).id);
        // Picking a hex already held raises its level instead of taking a new slot.
        offer(false, false, 0, "hex_goldmine");
        send(choose(0));
        assertEquals(2, data().getHexes().get(0).level);
        // At level 3 another pick keeps it at 3 and pays 10 coins instead, which are also mirrored
        // to the client.
        data().getHexes().get(0).level = 3;
        offer(false, false, 0, "hex_goldmine");
        send(choose(0));
        assertEquals(3, data().getHexes().get(0).level);
        assertEquals(10, data().getCoins());
        assertEquals(10, ClientDataStore.coins);
    }

    @Test
    void chooseWithFullSlotsKeepsTheOffer() {
        fresh(0, 100);
        data().applyHex("hex_goldmine");
        offer(false, false, 0, "hex_fire_blade");
        HexConfig.HEX_SLOT_COUNT.set(1);
        // m_91152_(null) is called first, so the RollScreen seen afterwards comes from the refused
        // choice.
        game.client.m_91152_(null);
        try {
            assertEquals(told("Hex slots full (1/1)"), send(choose(0)));
            assertNotNull(data().getPendingRoll());
            assertEquals(1, data().getHexes().size());
            assertInstanceOf(RollScreen.class, game.client.f_91080_);
        } finally {
            HexConfig.HEX_SLOT_COUNT.set(16);
        }
    }

    /** Adds a silver hex with the given transform token through a world datapack. */
    static void gambleHex(String id, String transform) throws Exception {
        Path hex = game.gameDir.resolve("world/datapacks/gamble/data/hexworkshop/hextech/" + id + ".json");
        Files.createDirectories(hex.getParent());
        Files.writeString(hex, "{\"rarity\":\"SILVER\",\"weight\":1,\"event\":\"transform:" + transform + "\",\"category\":\"economy\"}");
        // Reloading makes the new file part of the loaded data before a test offers its id.
        game.server().reloadResources();
    }

    @Test
    void gambleHexTurnsIntoARandomGoldOne() throws Exception {
        gambleHex("hex_gamble", "gold");
        fresh(0, 0);
        offer(false, false, 0, "hex_gamble");
        List<String> said = send(choose(0));
        assertEquals(1, data().getHexes().size());
        String got = data().getHexes().get(0).id;
        assertEquals(HextechRarity.GOLD, rarity(got));
        assertTrue(said.get(0).startsWith("[action bar] Gamble: got "), said.toString());
        // Applying every gold hex three times leaves no gold hex for the gamble to give. It
        // therefore pays refundFor(GOLD), the only coins since fresh set 0.
        for (String gold : HextechRegistry.pool(HextechRarity.GOLD)) for (int i = 0; i < 3; i++) data().applyHex(gold);
        offer(false, false, 0, "hex_gamble");
        send(choose(0));
        assertEquals(PlayerData.refundFor(HextechRarity.GOLD), data().getCoins());
    }

    @Test
    void doubleGambleNeedsTwoFreeSlots() throws Exception {
        gambleHex("hex_gamble_double", "double");
        fresh(0, 0);
        data().applyHex("hex_goldmine");
        offer(false, false, 0, "hex_gamble_double");
        HexConfig.HEX_SLOT_COUNT.set(2);
        try {
            // With one of two slots used, the double gamble is refused; it needs two free slots.
            assertEquals(told("Hex slots full (1/2)"), send(choose(0)));
            assertEquals(List.of("hex_goldmine"), data().getHexes().stream().map(h -> h.id).toList());
            assertNotNull(data().getPendingRoll());
        } finally {
            HexConfig.HEX_SLOT_COUNT.set(16);
        }
    }

    @Test
    void forgePickAddsTheStatHealsTheGainOrAddsASlot() {
        fresh(0, 0);
        offer(true, false, 0, "hp");
        send(choose(0));
        // A tier 0 hp forge brings m_21233_ and m_21223_ both to 23, and tier 2 adds 12 more to
        // reach 35.
        assertEquals(23, game.player().m_21233_(), 1e-6);
        assertEquals(23, game.player().m_21223_(), 1e-6);
        offer(true, false, 2, "hp");
        send(choose(0));
        assertEquals(35, game.player().m_21233_(), 1e-6);
        assertEquals(35, game.player().m_21223_(), 1e-6);
        // BEST_ONLY turns down a lower tier once tier 2 is held: the tier 0 pick is refunded 10
        // coins and 35 stays.
        HexConfig.FORGE_DUPLICATE_RULE.set(HexConfig.DuplicateRule.BEST_ONLY);
        try {
            offer(true, false, 0, "hp");
            assertTrue(send(choose(0)).get(0).endsWith(" is maxed: refunded 10 coins"));
            assertEquals(10, data().getCoins());
            assertEquals(35, game.player().m_21233_(), 1e-6);
        } finally {
            HexConfig.FORGE_DUPLICATE_RULE.set(HexConfig.DuplicateRule.STACK);
        }
        offer(true, false, 2, "slot_boost");
        // A slot_boost forge lifts the limit from 16 to 17 on the server and in ClientDataStore.
        assertEquals(told("Hex slot +1"), send(choose(0)));
        assertEquals(17, data().hexSlotLimit());
        assertEquals(17, ClientDataStore.hexLimit);
    }

    @Test
    void rerollOncePerOfferForCoins() {
        fresh(0, 100);
        send(DRAW);
        List<String> first = List.copyOf(options());
        // A reroll costs 20. With 0 coins it is refused and the options stay the same.
        assertEquals(told("Not enough coins (need 20)"), send(new Packets.C2SReroll()));
        assertEquals(first, options());
        run("/hexworkshop coins set @s 25");
        // At 25 coins the screen shows the reroll button. After one reroll, 5 coins remain,
        // rerolled is set, and both the button and any further reroll are gone.
        assertTrue(game.screen().stream().anyMatch(s -> s.startsWith("Reroll")));
        send(new Packets.C2SReroll());
        assertEquals(5, data().getCoins());
        assertTrue(data().getPendingRoll().rerolled);
        assertFalse(game.screen().stream().anyMatch(s -> s.startsWith("Reroll")));
        assertEquals(List.of(), send(new Packets.C2SReroll()));
        assertEquals(5, data().getCoins());
        send(CANCEL);
        run("/hexworkshop coins set @s 4020");
        // The 4000 equipment offer is rerolled with the last 20 coins and stays an equipment offer
        // of prismatic pieces.
        send(equip(4000));
        send(new Packets.C2SReroll());
        assertEquals(0, data().getCoins());
        assertTrue(data().getPendingRoll().equip);
        options().forEach(id -> assertEquals(HextechRarity.PRISMATIC, HextechRegistry.getEquip(id).rarity, id));
    }

    @Test
    void cancelClearsTheOffersWithoutRefund() {
        fresh(0, 18);
        send(DRAW);
        // The same cancel also clears a stored world draw list.
        data().setWorldDrawOptions(new ArrayList<>(List.of("whx_xp_friend")));
        assertEquals(told("Draw cancelled"), send(CANCEL));
        assertNull(data().getPendingRoll());
        assertNull(data().getWorldDrawOptions());
        // The 400 XP paid for the draw is not returned, so the player stays at level 4. A second
        // cancel gets no reply.
        assertEquals(4, game.player().f_36078_);
        assertEquals(List.of(), send(CANCEL));
    }

    @Test
    void buyForgePaysAndOffersForges() {
        fresh(150, 0);
        // Tier 0 costs 100 coins, taking 150 to 50, and counts as one forge used.
        send(forge(0));
        assertEquals(50, data().getCoins());
        assertEquals(1, data().getForgesUsed());
        assertTrue(data().getPendingRoll().forge);
        assertEquals(3, options().size());
        assertInstanceOf(RollScreen.class, game.client.f_91080_);
    }

    @Test
    void randomForgeCosts175() {
        fresh(175, 0);
        send(new Packets.C2SRandomForge());
        assertEquals(0, data().getCoins());
        assertTrue(data().getPendingRoll().forge);
        assertTrue(data().getPendingRoll().tier >= 0 && data().getPendingRoll().tier <= 2);
        assertEquals(1, data().getForgesUsed());
    }

    @Test
    void forgeRefusalsAndEnemyForgeProgress() {
        fresh(99, 0);
        // Tier 3 is out of range and gets no reply. 99 coins fall short of both the 100 and the
        // 175 prices.
        assertEquals(List.of(), send(forge(3)));
        assertEquals(told("Not enough coins (need 100)"), send(forge(0)));
        assertEquals(told("Not enough coins (need 175)"), send(new Packets.C2SRandomForge()));
        assertEquals(99, data().getCoins());
        run("/hexworkshop coins set @s 1000");
        // forgeToEnemy at 4 hands the enemies a forge with this purchase.
        data().setForgeToEnemy(4);
        assertTrue(send(forge(0)).get(0).startsWith("[action bar] Enemies gained forge "));
        assertEquals(1, data().getEnemyForges().size());
        assertEquals(told("Finish your current choice first"), send(forge(1)));
        assertEquals(told("Finish your current choice first"), send(new Packets.C2SRandomForge()));
        send(CANCEL);
        // With the limit at 1 and one forge already used, both buys are refused and coins stay at
        // 1000 - 100 = 900.
        HexConfig.MAX_FORGES.set(1);
        try {
            assertEquals(told("Forge limit reached"), send(forge(2)));
            assertEquals(told("Forge limit reached"), send(new Packets.C2SRandomForge()));
            assertEquals(900, data().getCoins());
        } finally {
            HexConfig.MAX_FORGES.set(0);
        }
    }

    @Test
    void enemyHexAndForgeForXpAndCoins() {
        fresh(50, 15);
        // An enemy hex costs 50 coins and 300 XP. Level 15 totals 315 points, and the 15 left over
        // are level 1.
        assertTrue(send(new Packets.C2SBuyEnemyHex()).get(0).startsWith("[action bar] Enemies gained hex "));
        assertEquals(0, data().getCoins());
        assertEquals(1, game.player().f_36078_);
        assertEquals(1, data().getEnemyHexes().size());
        fresh(80, 12);
        // An enemy forge costs 80 coins and 200 XP, which level 12 (216 points) covers.
        assertTrue(send(new Packets.C2SBuyEnemyForge()).get(0).startsWith("[action bar] Enemies gained forge "));
        assertEquals(0, data().getCoins());
        assertEquals(1, data().getEnemyForges().size());
        assertEquals(1, ClientDataStore.enemyForgeCount);
    }

    @Test
    void enemyPurchaseRefusals() {
        fresh(1000, 14);
        // Level 14 totals 280 points, under 300; later, level 11 totals 187, under 200.
        assertEquals(told("Not enough XP (need 300)"), send(new Packets.C2SBuyEnemyHex()));
        fresh(49, 15);
        assertEquals(told("Not enough coins (need 50)"), send(new Packets.C2SBuyEnemyHex()));
        // The coin refusal leaves the XP untouched as well.
        assertEquals(15, game.player().f_36078_);
        fresh(1000, 11);
        assertEquals(told("Not enough XP (need 200)"), send(new Packets.C2SBuyEnemyForge()));
        HexConfig.ENABLE_ENEMY_DIFFICULTY.set(false);
        try {
            assertEquals(told("Enemy hexes are disabled"), send(new Packets.C2SBuyEnemyHex()));
            assertEquals(told("Enemy hexes are disabled"), send(new Packets.C2SBuyEnemyForge()));
        } finally {
            HexConfig.ENABLE_ENEMY_DIFFICULTY.set(true);
        }
        // No refusal in this test spent coins or gave the enemies anything.
        assertEquals(1000, data().getCoins());
        assertTrue(data().getEnemyHexes().isEmpty() && data().getEnemyForges().isEmpty());
    }

    @Test
    void buyEquipOffersEquipment() {
        fresh(2500, 0);
        // A price of 2500 buys a gold equipment offer, shown in EquipRollScreen. 3000 is not a
        // valid price and gets no reply, and 4000 needs 4000 coins.
        send(equip(2500));
        assertEquals(0, data().getCoins());
        assertTrue(data().getPendingRoll().equip);
        assertEquals(3, options().size());
        options().forEach(id -> assertEquals(HextechRarity.GOLD, HextechRegistry.getEquip(id).rarity, id));
        assertInstanceOf(EquipRollScreen.class, game.client.f_91080_);
        assertEquals(told("Finish your current choice first"), send(equip(2500)));
        send(CANCEL);
        assertEquals(List.of(), send(equip(3000)));
        assertEquals(told("Not enough coins (need 4000)"), send(equip(4000)));
        assertNull(data().getPendingRoll());
    }

    @Test
    void equipPickDuplicateSeventhAndSell() {
        fresh(0, 0);
        offer(false, true, 0, "equip_chain_vest");
        send(choose(0));
        // equip_chain_vest raises m_21233_ to 24. A second copy is not kept and pays 1000 coins
        // instead.
        assertEquals(24, game.player().m_21233_(), 1e-6);
        offer(false, true, 0, "equip_chain_vest");
        send(choose(0));
        assertEquals(1000, data().getCoins());
        assertEquals(1, data().getEquipment().size());
        for (String id : List.of("equip_long_sword", "equip_swift_boots", "equip_keen_edge", "equip_thorned_mail", "equip_giants_plate", "equip_guardian_halo")) {
            offer(false, true, 1, id);
            send(choose(0));
        }
        // The seventh distinct piece leaves six: equip_chain_vest is dropped from the front and
        // another 1000 coins come in.
        assertEquals(6, data().getEquipment().size());
        assertEquals("equip_long_sword", data().getEquipment().get(0).id);
        assertEquals(2000, data().getCoins());
        // Index 6 is past the six pieces and gets no reply. Selling index 0 pays 1000, and the
        // client list shrinks to 5.
        assertEquals(List.of(), send(sell(6)));
        assertEquals(told("Equipment sold for 1000 coins"), send(sell(0)));
        assertEquals(3000, data().getCoins());
        assertEquals(5, ClientDataStore.equipment.size());
    }
}
