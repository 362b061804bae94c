/*
 * Starts the game on a world datapack that mixes a partly valid hex, files malformed for each
 * loader and a minimal world hex, then checks how the reload listeners fill the registries. Valid
 * fields are kept, unknown values fall back to defaults and bad entries are dropped, while a
 * malformed file is counted as failed without stopping the rest. Shipped definitions are checked
 * beside the datapack ones. The last test saves the active world hexes and reloads the server to
 * show what survives a save and load.
 */
package com.cyvalix.data;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.cyvalix.TestGame;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRarity;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.hextech.WorldHexData;
import com.cyvalix.hextech.WorldHexDefinition;
import com.cyvalix.hextech.WorldHexRegistry;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs L1-L4: the reload listeners read the shipped files and a world datapack into the registries. */
class DataLoadersTest {
    @BeforeAll
    static void start() throws IOException {
        Path dir = Files.createTempDirectory("hexworkshop-data");
        // The rarity NOPE is unknown, stack is an empty object, stackTag names an unknown tag, and
        // one of the two mods has an unknown attribute; each is meant to show a separate fallback.
        put(dir, "hextech/dp_hex.json", "{\"rarity\":\"NOPE\",\"stack\":{},\"stackTag\":[\"nope\"],\"mods\":[{\"attr\":\"bogus\",\"perLevel\":1},{\"attr\":\"luck\",\"perLevel\":2}]}");
        // stack given as a number instead of an object makes this whole hex fail.
        put(dir, "hextech/dp_bad.json", "{\"stack\":5}");
        put(dir, "equipment/dp_bad.json", "[1]");
        put(dir, "world_hexes/dp_world.json", "{\"effect\":\"melee_power:0.1\"}");
        // A bare string where an object is expected makes this world hex fail.
        put(dir, "world_hexes/dp_bad.json", "\"x\"");
        TestGame.start(dir);
    }

    static void put(Path dir, String path, String text) throws IOException {
        // Every file lands under the test pack in the world's datapacks folder, in the subfolder
        // for its loader.
        Path file = dir.resolve("world/datapacks/test/data/hexworkshop/" + path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    @Test
    void hexFilesAreReadWithTheirDefaults() {
        HextechDefinition shipped = HextechRegistry.get("hex_colossus");
        assertEquals(List.of(HextechRarity.PRISMATIC, 4, "ironbody:0.1", 2), List.of(shipped.rarity, shipped.weight, shipped.event, shipped.mods.size()));
        HextechDefinition d = HextechRegistry.get("dp_hex");
        // Unknown rarity falls back to SILVER, weight to 10, and the empty stack gets the key
        // stack_ plus the id and a cap of 50; the bogus mod is dropped, leaving one.
        assertEquals(List.of(HextechRarity.SILVER, 10, "stack_dp_hex", 50.0, 1), List.of(d.rarity, d.weight, d.stack.key, d.stack.cap, d.mods.size()));
        assertEquals(Attributes.f_22286_, d.mods.get(0).attr);
        // An unknown stack tag leaves no tags at all rather than an empty list.
        assertNull(d.stackTags);
    }

    @Test
    void equipmentFilesAreRead() {
        HextechDefinition e = HextechRegistry.getEquip("equip_long_sword");
        assertEquals(List.of(HextechRarity.GOLD, 1000, "◆", 1), List.of(e.rarity, e.sell, e.icon, e.mods.size()));
        assertTrue(HextechRegistry.equipPool(HextechRarity.GOLD).contains("equip_long_sword"));
    }

    @Test
    void worldHexFilesAreRead() {
        WorldHexDefinition w = WorldHexRegistry.get("dp_world");
        // A world hex that gives only an effect gets category general and rarity gold.
        assertEquals(List.of("general", "gold", "melee_power:0.1"), List.of(w.category, w.rarity, w.effect));
    }

    @Test
    void aBadFileIsCountedAsFailedAndTheRestStillLoads() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The failure counts are only logged to stderr, so it is captured for the duration of the
        // reload.
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals("[chat] Hex Workshop data reloaded", run("/hexworkshop reload").get(0));
        } finally {
            System.setErr(err);
        }
        String text = log.toString();
        assertTrue(text.contains("hextech definition(s) from datapack (1 failed)"), text);
        assertTrue(text.contains("equipment definition(s) from datapack (1 failed)"), text);
        assertTrue(text.contains("world hex definition(s) from datapack (1 failed)"), text);
        assertNull(HextechRegistry.get("dp_bad"));
        assertTrue(HextechRegistry.pool(HextechRarity.SILVER).contains("dp_hex"));
    }

    @Test
    void activeWorldHexesAreSavedAndLoadedWithoutUnknownIdsOrDuplicates() {
        WorldHexData data = WorldHexData.get(game.server().m_129783_());
        // Stores an unknown id and a duplicate beside a valid one; the restart reads back only the
        // single known id.
        data.active.addAll(List.of("dp_world", "gone_hex", "dp_world"));
        data.m_77762_();
        game.stopServer();
        game.startServer("Tester");
        assertEquals(List.of("dp_world"), WorldHexData.get(game.server().m_129783_()).active);
    }
}
