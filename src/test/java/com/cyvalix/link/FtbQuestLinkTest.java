/*
 * Checks coin and experience payouts when FTB Quests reports a completed quest, by firing the
 * mod's completion event directly for the test player. The hex helper installs the hex once per
 * level and zeroes coins and experience, so each assertion reads only the payout from one
 * completion.
 */
package com.cyvalix.link;

import static com.cyvalix.TestGame.game;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import dev.ftb.mods.ftbquests.quest.Quest;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job N7: FTB Quests' quest completion, with ftbquests reported loaded. */
class FtbQuestLinkTest {
    @BeforeAll
    static void start() {
        TestGame.start("ftbquests");
    }

    /** Writes the hex as a datapack; the player gets it at the given level (0 = not at all). */
    static PlayerData hex(String id, String event, int level) throws Exception {
        Path f = Files.createDirectories(game.gameDir.resolve("world/datapacks/t/data/hexworkshop/hextech")).resolve(id + ".json");
        Files.writeString(f, "{\"event\":\"" + event + "\"}");
        game.server().reloadResources();
        PlayerData d = ModCapabilities.get(game.player());
        d.getHexes().clear();
        for (int i = 0; i < level; i++) d.applyHex(id);
        d.setCoins(0);
        game.player().totalExperience = 0;
        return d;
    }

    static void complete() {
        // Fires the completion event with a bare quest object and only the test player listed.
        ObjectCompletedEvent.QUEST.invoker().act(new ObjectCompletedEvent.QuestEvent(new Quest(1), List.of(game.player())));
    }

    @Test
    void questCompletionPaysCoinsAndXp() throws Exception {
        // 30 = 20 × (1 + 0.5); experience gets 20 with no xp token.
        PlayerData d = hex("hex_quest_t", "coin_bonus:0.5", 1);
        complete();
        assertEquals(30, d.getCoins());
        assertEquals(20, game.player().totalExperience);
    }

    @Test
    void levelsBonusCapsBountyAndOtherHexes() throws Exception {
        ServerPlayer p = game.player();
        PlayerData d = hex("hex_quest_t", "coin_bonus:0.5", 2);
        complete();
        assertEquals(80, d.getCoins()); // 20 x 2 levels x (1 + 1.0)
        // Tokens of 5 would give far more; the expected 67 is 20 × (1 + 2) + 7, and experience is
        // 20 × 3 = 60.
        d = hex("hex_quest_t", "coin_bonus:5,xp_bonus:5,bounty:7", 1);
        complete();
        assertEquals(67, d.getCoins()); // bonuses capped at +200%, bounty added flat
        assertEquals(60, p.totalExperience);
        // 0.35 over three levels makes 1.05, where floating-point error can leave the product just
        // under 123.
        d = hex("hex_quest_t", "coin_bonus:0.35", 3);
        complete();
        assertEquals(123, d.getCoins()); // 20 x 3 x 2.05, not one short
        // The same kind of token on the id hex_gold_t pays nothing on completion.
        d = hex("hex_gold_t", "coin_bonus:1", 1);
        complete();
        assertEquals(0, d.getCoins());
    }
}
