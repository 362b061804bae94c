/*
 * Writes DLC packs into the game directory's hexworkshop_dlc/packs folder before the game starts,
 * then checks which of them reach the hex, equipment and world-hex registries after a DLC reload.
 * The packs cover a folder, a zip with a malformed entry, a pack turned off in dlc_index.json, a
 * dependency cycle, missing meta and nested meta, so each error has its own case. The config
 * screen's DLC tab shows the errors and toggles packs, and those tests check both the index file
 * and the draw pools. The example-pack test empties the folder and rebuilds it in finally so the
 * shared game keeps the same packs.
 */
package com.cyvalix.dlc;

import static com.cyvalix.TestGame.game;
import static com.cyvalix.TestGame.run;
import static com.cyvalix.hextech.HextechRarity.GOLD;
import static com.cyvalix.hextech.HextechRarity.PRISMATIC;
import static com.cyvalix.hextech.HextechRarity.SILVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.cyvalix.TestGame;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.hextech.WorldHexRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs M1-M5: DLC packs in <game dir>/hexworkshop_dlc/packs/, written before the game starts. */
class DlcManagerTest {
    /**
     * The packs folder; dlc_index.json sits next to it, one level up.
     */
    static Path packs;

    @BeforeAll
    static void start() throws IOException {
        Path dir = Files.createTempDirectory("hexworkshop-dlc");
        packs = dir.resolve("hexworkshop_dlc/packs");
        writePacks();
        TestGame.start(dir, "cloth_config");
    }

    /** A folder pack, a zip pack with a malformed file ahead of a good one, a disabled pack, two packs depending on each other, a folder without meta and a zip with its meta nested. */
    static void writePacks() throws IOException {
        put("folder_pack/dlc_meta.json", "{\"name\":\"Folder Pack\",\"version\":\"2.0\"}");
        put("folder_pack/data/hex/dlc_folder_hex.json", "{\"rarity\":\"GOLD\",\"event\":\"crit:0.1\"}");
        put("folder_pack/data/equipment/dlc_folder_equip.json", "{\"rarity\":\"PRISMATIC\"}");
        put("folder_pack/data/world_hex/dlc_folder_world.json", "{\"effect\":\"melee_power:0.1\"}");
        // The broken entry comes before the good one, so the good hex still has to load after a
        // parse failure in the same zip.
        zip("zip_pack.zip", "dlc_meta.json", "{\"name\":\"Zip Pack\"}", "data/hex/dlc_broken.json", "{", "data/hex/dlc_zip_hex.json", "{}");
        put("off_pack/dlc_meta.json", "{\"name\":\"Off Pack\"}");
        put("off_pack/data/hex/dlc_off_hex.json", "{}");
        put("cyc_a/dlc_meta.json", "{\"dependencies\":[\"cyc_b\"]}");
        put("cyc_a/data/hex/dlc_cyc_hex.json", "{}");
        // cyc_a and cyc_b depend on each other, and cyc_b also depends on a pack that is not
        // there.
        put("cyc_b/dlc_meta.json", "{\"dependencies\":[\"cyc_a\",\"not_installed\"]}");
        put("no_meta/data/hex/dlc_nometa_hex.json", "{}");
        zip("nested.zip", "inner/dlc_meta.json", "{}");
        // The index marks each pack on or off by its folder or zip name; off_pack starts off.
        put("../dlc_index.json", "{\"folder_pack\":true,\"zip_pack.zip\":true,\"off_pack\":false,\"cyc_a\":true,\"cyc_b\":true,\"no_meta\":true,\"nested.zip\":true}");
    }

    static void put(String path, String text) throws IOException {
        Files.createDirectories(packs.resolve(path).getParent());
        Files.writeString(packs.resolve(path), text);
    }

    static void zip(String name, String... entries) throws IOException {
        Files.createDirectories(packs);
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(packs.resolve(name)))) {
            // Entries alternate name and content, so an odd argument count fails on the last name.
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new ZipEntry(entries[i]));
                z.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    static void deletePacks() throws IOException {
        try (Stream<Path> walk = Files.walk(packs)) {
            // Deletes in reverse order so that files go before the folders holding them.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    /** Ticks the DLC tab's toggle of the pack in the config screen and saves. */
    static void toggleInConfigScreen(String packName) {
        game.openConfig();
        game.click("DLC Packs");
        // The click fails the test if the pack has no toggle on the tab; each call flips the
        // pack's state.
        assertTrue(game.click("Enable " + packName));
        game.click("Save & Quit");
    }

    /** Whether an "All" hex draw can offer the id. */
    static boolean offered(String id) {
        // Hexes with no rarity land in the SILVER pool, so checking SILVER and GOLD with the
        // second argument 0 covers every pack hex here.
        return HextechRegistry.pool(SILVER, 0).contains(id) || HextechRegistry.pool(GOLD, 0).contains(id);
    }

    @Test
    void folderAndZipPacksAreAppliedToTheRegistries() {
        run("/hexworkshop reload dlc");
        assertTrue(HextechRegistry.pool(GOLD, 3).contains("dlc_folder_hex"));
        // The zip hex gives no rarity, and it is found in the SILVER pool.
        assertTrue(HextechRegistry.pool(SILVER, 3).contains("dlc_zip_hex"));
        assertTrue(HextechRegistry.equipPool(PRISMATIC).contains("dlc_folder_equip"));
        assertTrue(WorldHexRegistry.drawPool(List.of()).contains("dlc_folder_world"));
        assertEquals("zip_pack.zip", DlcManager.packOf("dlc_zip_hex"));
    }

    @Test
    void disabledAndBrokenPacksAreNotOfferedAndTheErrorsAreShown() {
        run("/hexworkshop reload dlc");
        // The off pack, the cycle and the pack with no meta are loaded by none of these pools.
        for (String id : List.of("dlc_off_hex", "dlc_cyc_hex", "dlc_nometa_hex")) assertFalse(offered(id), id);
        game.openConfig();
        game.click("DLC Packs");
        String shown = String.join("", game.screen());
        // Error labels are shown in the screen's own language and matched as written.
        assertTrue(shown.contains("cyc_a  v1.0.0  [⚠ 依赖成环：cyc_a → cyc_b → cyc_a]"), shown);
        assertTrue(shown.contains("no_meta  [⚠ 无效DLC，缺少 dlc_meta.json]"), shown);
        assertTrue(shown.contains("nested.zip  [⚠ 无效DLC，压缩包内部结构错误]"), shown);
        game.click("Cancel");
    }

    @Test
    void aPackToggledInTheConfigScreenIsOfferedAfterReloadDlcAndHiddenWhenTurnedOff() throws IOException {
        toggleInConfigScreen("Off Pack");
        Path index = packs.resolveSibling("dlc_index.json");
        assertTrue(Files.readString(index).contains("\"off_pack\": true"), Files.readString(index));
        assertEquals("[chat] Cyvalix: reloaded module [dlc]", run("/hexworkshop reload dlc").get(0));
        assertTrue(offered("dlc_off_hex"));
        toggleInConfigScreen("Off Pack");
        assertTrue(Files.readString(index).contains("\"off_pack\": false"), Files.readString(index));
        // Turning the pack off and saving removes its hex at once, before any reload, and a reload
        // keeps it removed.
        assertFalse(offered("dlc_off_hex"));
        run("/hexworkshop reload dlc");
        assertFalse(offered("dlc_off_hex"));
    }

    @Test
    void reloadDlcPicksUpANewPack() throws IOException {
        put("late_pack/dlc_meta.json", "{}");
        put("late_pack/data/hex/dlc_late_hex.json", "{}");
        // Inserts late_pack as enabled at the start of the index object, so a reload alone picks
        // up a pack added while the game runs.
        put("../dlc_index.json", Files.readString(packs.resolveSibling("dlc_index.json")).replace("{", "{\"late_pack\":true,"));
        run("/hexworkshop reload dlc");
        assertTrue(offered("dlc_late_hex"));
    }

    @Test
    void examplePacksAreWrittenIntoAPacksDirWithoutUserPacks() throws IOException {
        deletePacks();
        put("example_pack/old.json", "{}");
        try {
            run("/hexworkshop reload dlc");
            // With no user packs left, the reload removes the leftover example_pack folder and
            // writes the built-in example zip, enabled, into the index.
            assertFalse(Files.exists(packs.resolve("example_pack")));
            assertTrue(Files.readString(packs.resolveSibling("dlc_index.json")).contains("\"[内置DLC·原版回归]VanillaRevival.zip\": true"));
            assertTrue(HextechRegistry.pool(SILVER, 3).contains("example_vanilla_demo"));
            assertTrue(HextechRegistry.pool(GOLD, 3).contains("example_niyuan_demo"));
            // The built-in pack is shown under its display name on the DLC tab; turning it off and
            // reloading removes its hexes from the pools.
            toggleInConfigScreen("内置示例包·原版向");
            run("/hexworkshop reload dlc");
            assertTrue(Files.readString(packs.resolveSibling("dlc_index.json")).contains("\"[内置DLC·原版回归]VanillaRevival.zip\": false"));
            assertFalse(offered("example_vanilla_demo"));
        } finally {
            // Rebuilds the original packs and reloads, so tests run after this one see the same
            // registries.
            deletePacks();
            writePacks();
            run("/hexworkshop reload dlc");
        }
    }
}
