/*
 * Manages external content packs kept as folders or zip files under the game directory, and loads
 * their JSON content into the hex, equipment and world-hex registries. scan() rebuilds the static
 * PACKS map from each pack's dlc_meta.json and the enabled flags in the index file. Packs with
 * unreadable metadata or a dependency loop get an error text instead of being dropped. The apply
 * methods then read only enabled, non-code, error-free packs and record in CONTENT_OWNER which
 * pack supplied each content id. PACKS must be filled by scan() before any apply call, which
 * reloadDlc() does in that order.
 */
package com.cyvalix.dlc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.cyvalix.Cyvalix;
import com.cyvalix.data.EquipmentDataLoader;
import com.cyvalix.data.HexDataLoader;
import com.cyvalix.data.WorldHexDataLoader;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.hextech.WorldHexRegistry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * DLC 包管理。
 *
 * 外接内容包放在 游戏目录/hexworkshop_dlc/packs/：
 *   - 文件夹包：含 dlc_meta.json + data/hex|equipment|world_hex/*.json
 *   - zip 包  ：单个 .zip，内部结构相同
 * 启用状态由 hexworkshop_dlc/dlc_index.json 记录（未登记=false，默认关闭）。
 *
 * 流程：
 *   1) scan() 扫描并读启用状态
 *   2) applyHexPacks() / applyEquipPacks() / applyWorldHexPacks() 写入各 Registry
 */
public final class DlcManager {
    /**
     * Only static members are used, so no instance is ever made.
     */
    private DlcManager() {}
    /**
     * Pretty printing keeps the written dlc_index.json readable; the same instance parses pack
     * files and the index.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** 包根目录与索引文件（相对游戏目录，按需求值） */
    private static final String PACKS_REL = "hexworkshop_dlc/packs";
    private static final String INDEX_REL = "hexworkshop_dlc/dlc_index.json";

    /**
     * Resolved against the game directory on every call rather than cached in a field.
     */
    private static java.nio.file.Path packsDir() {
        return FMLPaths.GAMEDIR.get().resolve(PACKS_REL);
    }

    private static java.nio.file.Path indexFile() {
        return FMLPaths.GAMEDIR.get().resolve(INDEX_REL);
    }

    /**
     * Mutable record for one scanned pack; any non-empty error keeps it out of activeDataPacks and
     * makes packEnabledOf answer false for its content.
     */
    public static class PackInfo {
        public String id;            // 文件夹名 / zip 文件名
        public String name;
        public String description;
        public String version;
        /**
         * Ids that match no scanned pack are treated as dead ends by reachesSelf, so a missing
         * dependency never sets an error.
         */
        public List<String> dependencies = new ArrayList<>();   // 依赖的包 id（用于成环检测）
        public boolean isCodeDlc;    // 代码 DLC：不作为数据包应用
        public boolean enabled;
        public String error = "";    // 加载错误（依赖成环等）；为空 = 正常
    }

    /** id → 包信息（扫描顺序） */
    private static final Map<String, PackInfo> PACKS = new LinkedHashMap<>();
    /** 内容 id → 提供它的包 id */
    private static final Map<String, String> CONTENT_OWNER = new HashMap<>();

    /**
     * Returns null for content no pack supplied; when two packs supply the same id, the one
     * applied later is recorded, since put overwrites.
     */
    public static String packOf(String contentId) { return CONTENT_OWNER.get(contentId); }

    /** 内容所属包的启用状态；null = 不属任何外接包 */
    public static Boolean packEnabledOf(String contentId) {
        // Three-valued on purpose: null means built-in content, while false covers a pack that is
        // disabled, errored or no longer scanned (PACKS.get gives null).
        String pid = CONTENT_OWNER.get(contentId);
        if (pid == null) return null;
        PackInfo p = PACKS.get(pid);
        return p != null && p.enabled && p.error.isEmpty();
    }

    /** 是否由外接包提供（归属由 applyXxxPacks 写入 CONTENT_OWNER） */
    public static boolean isPackContent(String contentId) {
        // CONTENT_OWNER has no remove or clear anywhere in this class, so this stays true for
        // content of a pack that has since been deleted.
        return CONTENT_OWNER.containsKey(contentId);
    }

    /** 扫描 packs 目录，逐包读 dlc_meta.json + 启用状态 */
    public static void scan() {
        // 内容池缓存失效
        HextechRegistry.invalidatePoolCache();
        // The owner map is kept, so content of a pack that is now off or gone stays hidden
        // (packEnabledOf answers false) until a pack applies it again.
        PACKS.clear();
        // Creating the directory also creates the parent hexworkshop_dlc folder on first run.
        java.nio.file.Path dir = packsDir();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            Cyvalix.LOGGER.error("Cyvalix-DLC: 无法创建 packs 目录", e);
            // Returning here leaves PACKS empty, so every apply method adds nothing.
            return;
        }
        // 内置示例包：packs 仅含示例包时写入（默认启用，可删除）
        ensureExamplePack(dir);

        // The index is read once, after ensureExamplePack may have added the sample entries; packs
        // missing from it start disabled.
        Map<String, Boolean> index = readIndex();
        // Directory order decides PACKS order, and with it which pack wins when two supply the
        // same content id.
        try (DirectoryStream<java.nio.file.Path> ds = Files.newDirectoryStream(dir)) {
            for (java.nio.file.Path p : ds) {
                if (Files.isDirectory(p)) {
                    loadFolder(p, index);
                } else if (p.getFileName().toString().endsWith(".zip")) {
                    loadZip(p, index);
                }
            }
        } catch (IOException e) {
            Cyvalix.LOGGER.error("Cyvalix-DLC: 扫描 packs 失败", e);
        }
        // Runs after every pack is loaded because a dependency may name a pack scanned later.
        checkCycles();
        Cyvalix.LOGGER.info("Cyvalix-DLC: 扫描完成，共 {} 个外接包", PACKS.size());
    }

    /** 依赖成环检测：成环包置错误态，跳过加载 */
    private static void checkCycles() {
        // Each pack gets its own walk, starting with a path that holds only itself.
        for (PackInfo p : PACKS.values()) {
            // Packs already marked by a load error are not checked, though later walks may still
            // pass through them.
            if (!p.error.isEmpty()) continue;
            Set<String> path = new LinkedHashSet<>();
            path.add(p.id);
            for (String dep : p.dependencies) {
                if (reachesSelf(dep, path)) {
                    // On a true result the path still holds the chain walked; for A depending on B
                    // and B on A, the text reads A → B → A.
                    p.error = "依赖成环：" + String.join(" → ", path) + " → " + p.id;
                    Cyvalix.LOGGER.warn("Cyvalix-DLC: 包 {} 依赖成环，已跳过加载（{}）",
                            p.id, p.error);
                    break;
                }
            }
        }
    }

    /**
     * Depth-first walk that returns true as soon as it meets an id already in path.
     */
    private static boolean reachesSelf(String id, Set<String> path) {
        PackInfo p = PACKS.get(id);
        if (p == null) return false;
        // Set.add returns false for an id already present, which is how a revisit is detected.
        if (!path.add(id)) return true;
        for (String dep : p.dependencies) if (reachesSelf(dep, path)) return true;
        // Backtracking removes the id so sibling branches start from the same path; on a true
        // result the id is left in place for the message.
        path.remove(id);
        return false;
    }

    /** 写入内置示例包：原版向「内置DLC·原版回归」+「内置DLC·逆原」两个 zip，
     *  默认启用，玩家可删除。 */
    private static final String[] EXAMPLE_ZIPS = {
        "[内置DLC·原版回归]VanillaRevival.zip",
        "[内置DLC·逆原]NiyuanHunt.zip",
    };
    /**
     * Metadata written as the root dlc_meta.json of the first sample zip; the next block is the
     * same for the second.
     */
    private static final String EXAMPLE_META_VANILLA = """
        {
          "name": "内置示例包·原版向",
          "description": "内置示例包，默认启用，可直接删除；复制本包并替换 data/hex 内海克斯即可自制内容包",
          "version": "1.0.0"
        }
        """;
    private static final String EXAMPLE_META_NIYUAN = """
        {
          "name": "内置DLC·逆原 示例",
          "description": "内置示例包，默认启用，可直接删除；自制方式与原版示例包相同",
          "version": "1.0.0"
        }
        """;
    /**
     * Body of the one data/hex entry in the first sample zip; the next block fills the second.
     */
    private static final String EXAMPLE_HEX_VANILLA = """
        {
          "rarity": "SILVER",
          "weight": 10,
          "source": "vanilla",
          "event": "melee_power:0.2"
        }
        """;
    private static final String EXAMPLE_HEX_NIYUAN = """
        {
          "rarity": "GOLD",
          "weight": 6,
          "source": "dlc_niyuan",
          "event": "lifesteal:0.05"
        }
        """;

    /**
     * Writes the two sample zips and registers them as enabled, but only when the packs directory
     * holds nothing besides empty folders and those two zips.
     */
    private static void ensureExamplePack(java.nio.file.Path dir) {
        // 清理旧的 example_pack/ 文件夹
        java.nio.file.Path legacy = dir.resolve("example_pack");
        if (Files.isDirectory(legacy)) {
            try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(legacy)) {
                // Reverse order deletes children before their parent folders, since a non-empty
                // directory cannot be deleted; failures are ignored.
                walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> {
                    try { Files.deleteIfExists(p); } catch (IOException ignored) {}
                });
            } catch (IOException ignored) {}
        }
        // 仅当 packs 目录只含空文件夹与内置示例包时才（重新）写入
        boolean onlySamples = true;
        try (DirectoryStream<java.nio.file.Path> ds = Files.newDirectoryStream(dir)) {
            for (java.nio.file.Path p : ds) {
                if (Files.isDirectory(p)) {
                    try (DirectoryStream<java.nio.file.Path> sub = Files.newDirectoryStream(p)) {
                        // An empty folder is skipped, so it does not block the samples.
                        if (!sub.iterator().hasNext()) continue;
                    } catch (IOException ignored) { continue; }
                    onlySamples = false; break;
                }
                // Reached only for plain files, since every directory either continues or breaks
                // above.
                String fn = p.getFileName().toString();
                if (!fn.equals(EXAMPLE_ZIPS[0]) && !fn.equals(EXAMPLE_ZIPS[1])) { onlySamples = false; break; }
            }
        } catch (IOException e) { return; }
        // An empty packs directory passes this test, as does one holding only the samples, so the
        // sample zips are rewritten on every scan until the player adds other content.
        if (!onlySamples) return;
        try {
            Files.createDirectories(dir);
            // The old copies are removed so each zip is written again from the text blocks.
            for (String z : EXAMPLE_ZIPS) Files.deleteIfExists(dir.resolve(z));
            writeExampleZip(dir, EXAMPLE_ZIPS[0], EXAMPLE_META_VANILLA,
                    "data/hex/example_vanilla_demo.json", EXAMPLE_HEX_VANILLA);
            writeExampleZip(dir, EXAMPLE_ZIPS[1], EXAMPLE_META_NIYUAN,
                    "data/hex/example_niyuan_demo.json", EXAMPLE_HEX_NIYUAN);
            // 启用状态登记：默认启用
            Map<String, Boolean> idx = readIndex();
            // Only samples not yet in the index are enabled, so a player's choice is kept.
            idx.putIfAbsent(EXAMPLE_ZIPS[0], true);
            idx.putIfAbsent(EXAMPLE_ZIPS[1], true);
            writeIndex(idx);
            Cyvalix.LOGGER.info("Cyvalix-DLC: 已写入示例包 zip（原版+逆原，模板，默认启用，可删除）");
        } catch (IOException e) {
            Cyvalix.LOGGER.warn("Cyvalix-DLC: 示例包写入失败", e);
        }
    }

    /**
     * dlc_meta.json goes at the zip root, where loadZip looks for it, and the hex file under
     * data/hex/, which readPackJson matches by prefix.
     */
    private static void writeExampleZip(java.nio.file.Path dir, String fileName, String meta,
            String hexPath, String hex) throws IOException {
        java.nio.file.Path zip = dir.resolve(fileName);
        try (java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(Files.newOutputStream(zip))) {
            zos.putNextEntry(new java.util.zip.ZipEntry("dlc_meta.json"));
            zos.write(meta.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
            zos.putNextEntry(new java.util.zip.ZipEntry(hexPath));
            zos.write(hex.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
    }

    /**
     * The folder name is the pack id and index key; a pack with an error is still listed so it can
     * be shown with its reason.
     */
    private static void loadFolder(java.nio.file.Path dir, Map<String, Boolean> index) {
        String id = dir.getFileName().toString();
        PackInfo info = new PackInfo();
        info.id = id;
        info.enabled = index.getOrDefault(id, false);   // 默认关闭
        java.nio.file.Path meta = dir.resolve("dlc_meta.json");
        if (!Files.exists(meta)) {
            info.error = "无效DLC，缺少 dlc_meta.json";
            PACKS.put(id, info);
            return;
        }
        try {
            // Any failure, such as bad JSON or a non-string name inside fillMeta, is caught below
            // and turned into an error text.
            JsonObject m = GSON.fromJson(Files.readString(meta, StandardCharsets.UTF_8), JsonObject.class);
            fillMeta(info, m);
        } catch (Exception e) {
            info.error = "dlc_meta.json 解析失败";
        }
        PACKS.put(id, info);
    }

    /**
     * Same as loadFolder, with the zip file name (including ".zip") as the id.
     */
    private static void loadZip(java.nio.file.Path zip, Map<String, Boolean> index) {
        String id = zip.getFileName().toString();
        PackInfo info = new PackInfo();
        info.id = id;
        info.enabled = index.getOrDefault(id, false);
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            ZipEntry metaEntry = zf.getEntry("dlc_meta.json");
            // The metadata must sit at the zip root, so a zip whose content is nested in one
            // top-level folder is rejected.
            if (metaEntry == null || metaEntry.isDirectory()) {
                info.error = "无效DLC，压缩包内部结构错误";
                PACKS.put(id, info);
                return;
            }
            JsonObject m = GSON.fromJson(readZipEntry(zf, metaEntry), JsonObject.class);
            fillMeta(info, m);
        } catch (IOException | RuntimeException e) {
            info.error = "压缩包无法读取";
        }
        PACKS.put(id, info);
    }

    /**
     * Defaults: name falls back to the id, description to an empty string and version to "1.0.0";
     * a missing isCodeDlc means a data pack.
     */
    private static void fillMeta(PackInfo info, JsonObject m) {
        info.name = m.has("name") ? m.get("name").getAsString() : info.id;
        info.description = m.has("description") ? m.get("description").getAsString() : "";
        info.version = m.has("version") ? m.get("version").getAsString() : "1.0.0";
        if (m.has("dependencies")) {
            m.getAsJsonArray("dependencies").forEach(e -> info.dependencies.add(e.getAsString()));
        }
        info.isCodeDlc = m.has("isCodeDlc") && m.get("isCodeDlc").getAsBoolean();
    }

    /**
     * Reads the whole entry as UTF-8 in 8192-char chunks until read returns -1.
     */
    private static String readZipEntry(ZipFile zf, ZipEntry entry) throws IOException {
        try (java.io.InputStream in = zf.getInputStream(entry);
             java.io.BufferedReader r = new java.io.BufferedReader(
                     new java.io.InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            int n;
            while ((n = r.read(buf)) >= 0) sb.append(buf, 0, n);
            return sb.toString();
        }
    }

    /**
     * A missing file gives an empty map, so every pack starts disabled; on a parse failure the
     * keys read so far are kept.
     */
    private static Map<String, Boolean> readIndex() {
        Map<String, Boolean> index = new LinkedHashMap<>();
        try {
            java.nio.file.Path f = indexFile();
            if (Files.exists(f)) {
                JsonObject root = GSON.fromJson(Files.readString(f, StandardCharsets.UTF_8), JsonObject.class);
                root.keySet().forEach(k -> index.put(k, root.get(k).getAsBoolean()));
            }
        } catch (Exception e) {
            Cyvalix.LOGGER.warn("Cyvalix-DLC: dlc_index.json 读取失败，按默认关闭处理");
        }
        return index;
    }

    /**
     * Rebuilt only from PACKS, so entries for packs not found by the last scan are dropped from
     * the file.
     */
    private static void writeIndex() {
        Map<String, Boolean> index = new LinkedHashMap<>();
        PACKS.values().forEach(p -> index.put(p.id, p.enabled));
        writeIndex(index);
    }

    /**
     * Overwrites the whole index file with the given map.
     */
    private static void writeIndex(Map<String, Boolean> index) {
        JsonObject root = new JsonObject();
        index.forEach(root::addProperty);
        try {
            java.nio.file.Path f = indexFile();
            Files.createDirectories(f.getParent());
            Files.writeString(f, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Cyvalix.LOGGER.error("Cyvalix-DLC: dlc_index.json 写入失败", e);
        }
    }

    /**
     * Unknown ids are ignored; registry content is not added or removed here, but packEnabledOf
     * reflects the new flag at once.
     */
    public static void setEnabled(String id, boolean enabled) {
        PackInfo p = PACKS.get(id);
        if (p == null) return;
        p.enabled = enabled;
        writeIndex();
        HextechRegistry.invalidatePoolCache();
    }

    /**
     * The list is new, but it holds the same PackInfo objects that PACKS holds.
     */
    public static List<PackInfo> packs() {
        return new ArrayList<>(PACKS.values());
    }

    /** 启用且无错误的数据包 */
    private static List<PackInfo> activeDataPacks() {
        List<PackInfo> out = new ArrayList<>();
        // Code packs are left out because their content is not applied from JSON.
        for (PackInfo p : PACKS.values()) if (p.enabled && !p.isCodeDlc && p.error.isEmpty()) out.add(p);
        return out;
    }

    /** 读启用数据包的 data/hex/*.json 写入海克斯表 */
    public static int applyHexPacks() {
        // Returns how many entries parsed and were put; one bad file is logged and the rest
        // continue.
        int n = 0;
        for (PackInfo p : activeDataPacks()) {
            for (Map.Entry<String, JsonObject> e : readPackJson(p, "data/hex").entrySet()) {
                try {
                    HextechRegistry.put(e.getKey(), HexDataLoader.parse(e.getKey(), e.getValue()));
                    // Ownership is recorded only after the registry put succeeds.
                    CONTENT_OWNER.put(e.getKey(), p.id);   // 记录归属
                    n++;
                } catch (Exception ex) {
                    Cyvalix.LOGGER.error("Cyvalix-DLC: 包 {} 海克斯 {} 加载失败", p.id, e.getKey(), ex);
                }
            }
        }
        return n;
    }

    /** 读启用数据包的 data/equipment/*.json 写入装备表（同上） */
    public static int applyEquipPacks() {
        // Same flow as applyHexPacks, for equipment entries.
        int n = 0;
        for (PackInfo p : activeDataPacks()) {
            for (Map.Entry<String, JsonObject> e : readPackJson(p, "data/equipment").entrySet()) {
                try {
                    HextechRegistry.putEquip(e.getKey(), EquipmentDataLoader.parse(e.getKey(), e.getValue()));
                    CONTENT_OWNER.put(e.getKey(), p.id);   // 记录归属
                    n++;
                } catch (Exception ex) {
                    Cyvalix.LOGGER.error("Cyvalix-DLC: 包 {} 装备 {} 加载失败", p.id, e.getKey(), ex);
                }
            }
        }
        return n;
    }

    /** 读启用数据包的 data/world_hex/*.json 写入世界海克斯表（同上） */
    public static int applyWorldHexPacks() {
        // Same flow as applyHexPacks, for world-hex entries.
        int n = 0;
        for (PackInfo p : activeDataPacks()) {
            for (Map.Entry<String, JsonObject> e : readPackJson(p, "data/world_hex").entrySet()) {
                try {
                    WorldHexRegistry.put(e.getKey(), WorldHexDataLoader.parse(e.getKey(), e.getValue()));
                    CONTENT_OWNER.put(e.getKey(), p.id);   // 记录归属
                    n++;
                } catch (Exception ex) {
                    Cyvalix.LOGGER.error("Cyvalix-DLC: 包 {} 世界海克斯 {} 加载失败", p.id, e.getKey(), ex);
                }
            }
        }
        return n;
    }

    /** 读包内某子目录的全部 *.json（文件夹包走文件系统，zip 包走 ZipFile）。
     *  相对路径形如 "data/hex" / "data/equipment"，统一抽成 id→解析后 JsonObject。 */
    private static Map<String, JsonObject> readPackJson(PackInfo p, String sub) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        java.nio.file.Path target = packsDir().resolve(p.id);
        try {
            if (Files.isDirectory(target)) {
                java.nio.file.Path dataDir = target.resolve(sub);
                // A pack without this subdirectory simply contributes nothing.
                if (!Files.isDirectory(dataDir)) return out;
                // The glob lists only direct children, not files in nested folders.
                try (DirectoryStream<java.nio.file.Path> ds = Files.newDirectoryStream(dataDir, "*.json")) {
                    for (java.nio.file.Path jf : ds) {
                        // replace removes every ".json", so "a.json.json" gives the id "a".
                        String id = jf.getFileName().toString().replace(".json", "");
                        try {
                            out.put(id, GSON.fromJson(Files.readString(jf, StandardCharsets.UTF_8), JsonObject.class));
                        } catch (Exception e) {
                            Cyvalix.LOGGER.error("Cyvalix-DLC: 读取包 {} 的 {} 失败", p.id, jf.getFileName(), e);
                        }
                    }
                }
            } else if (p.id.endsWith(".zip")) {
                try (ZipFile zf = new ZipFile(target.toFile())) {
                    java.util.Enumeration<? extends ZipEntry> en = zf.entries();
                    String prefix = sub + "/";
                    while (en.hasMoreElements()) {
                        ZipEntry ze = en.nextElement();
                        // Keeps only files whose name starts with the subdirectory prefix and ends
                        // in .json.
                        if (ze.isDirectory() || !ze.getName().startsWith(prefix) || !ze.getName().endsWith(".json")) continue;
                        String id = ze.getName().substring(prefix.length()).replace(".json", "");
                        if (id.contains("/")) continue;   // 只收直子项（与文件夹 newDirectoryStream 浅层一致）
                        try {
                            out.put(id, GSON.fromJson(readZipEntry(zf, ze), JsonObject.class));
                        } catch (Exception e) {
                            Cyvalix.LOGGER.error("Cyvalix-DLC: 读取包 {} 的 {} 失败", p.id, ze.getName(), e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Cyvalix.LOGGER.error("Cyvalix-DLC: 读取包 {} 的 {} 失败", p.id, sub, e);
        }
        return out;
    }

    /** 重新扫描并应用全部启用的数据包 */
    public static void reloadDlc() {
        // The three apply steps follow the scan to put the enabled packs' content in again.
        scan();
        applyHexPacks();
        applyEquipPacks();
        applyWorldHexPacks();
        // These are total registry sizes, built-in content included, not the counts returned by
        // the apply calls.
        Cyvalix.LOGGER.info("Cyvalix-DLC: reload dlc 完成，海克斯={} 装备={} 世界海克斯={}",
                HextechRegistry.all().size(), HextechRegistry.allEquips().size(), WorldHexRegistry.all().size());
    }
}
