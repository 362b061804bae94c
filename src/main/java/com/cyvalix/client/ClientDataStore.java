/*
 * Static client-side mirror of server state. apply, applyWorld and applyRegistry each overwrite
 * their fields from one sync packet, and screens and client handlers read the fields directly.
 * Lists and maps are final and refilled in place with clear then add, so references held elsewhere
 * stay valid across syncs. costVersion and dataVersion only rise, which lets a reader spot new
 * data by comparing with a value it saved earlier. Fields with initial values keep them only until
 * the first apply.
 */
package com.cyvalix.client;

import com.cyvalix.capability.PlayerData;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.network.Packets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端缓存的数据镜像。由 S2CSyncData 更新，供 GUI 读取。
 */
public class ClientDataStore {

    // 镜像字段
    public static int coins;
    public static int forgesUsed;
    public static int maxForges;
    public static int pityGold;
    public static int pityPrismatic;
    public static boolean keepHexes;
    public static boolean keepForges;
    public static boolean keepEquips;
    public static boolean keepCoins;
    public static final List<PlayerData.HexEntry> hexes = new ArrayList<>();
    public static final List<PlayerData.ForgeEntry> forges = new ArrayList<>();
    public static final List<PlayerData.EquipEntry> equipment = new ArrayList<>();
    public static final Map<String, Double> attrs = new LinkedHashMap<>();
    public static final List<PlayerData.StackEntry> stacks = new ArrayList<>();
    public static int rerollCost;
    /**
     * Fixed at three entries. apply copies indices 0 to 2 into this same array rather than
     * replacing it.
     */
    public static final int[] forgeCosts = new int[3];
    public static int equipGoldCost;
    public static int equipPrismaticCost;
    public static int worldDrawCost;
    public static int costVersion;
    public static int occSlots;
    public static int hexLimit;
    public static int permStackCap = 200;
    // 执律者数据（从 S2CSyncData 镜像）
    public static boolean enemyEnabled = true;
    public static int enemyHexCount;
    public static int enemyForgeCount;
    public static int drawToEnemy;
    public static int forgeToEnemy;
    public static int enemyHexNeed = 5;
    public static int enemyForgeNeed = 5;
    public static int enemyHexXpCost = 300;
    public static int enemyHexCoinCost = 50;
    public static int enemyForgeXpCost = 200;
    public static int enemyForgeCoinCost = 80;
    public static String enemyHexSummary = "";
    public static String enemyForgeSummary = "";
    public static int dataVersion;

    /**
     * Set to true by apply and not reset anywhere in this class. Client code uses it together with
     * an open connection to decide whether the server has this mod.
     */
    public static boolean serverPresent;

    /** 打开主页面时置位，表示正在等待服务器同步数据。 */
    public static boolean requestPendingSync;

    // 服务器注册表镜像（S2CSyncRegistry 收包时填充）
    public static final Map<String, HextechDefinition> hexRegistryCache = new LinkedHashMap<>();
    public static final Map<String, HextechDefinition> equipRegistryCache = new LinkedHashMap<>();

    /** 词条定义查询（本地注册表优先，服务器镜像兜底） */
    public static HextechDefinition hexDef(String id) {
        // The local registry wins. If it returns null, the copy from the last registry sync is
        // used, and null comes back when neither knows the id.
        HextechDefinition d = HextechRegistry.get(id);
        return d != null ? d : hexRegistryCache.get(id);
    }

    /** 装备定义查询（同上） */
    public static HextechDefinition equipDef(String id) {
        HextechDefinition d = HextechRegistry.getEquip(id);
        return d != null ? d : equipRegistryCache.get(id);
    }

    /** 应用服务器注册表镜像到缓存图（S2CSyncRegistry 收包时调） */
    public static void applyRegistry(Packets.S2CSyncRegistry msg) {
        // Clearing before putAll keeps ids from an earlier sync from lingering after the server
        // stops sending them.
        hexRegistryCache.clear();
        hexRegistryCache.putAll(msg.hexes);
        equipRegistryCache.clear();
        equipRegistryCache.putAll(msg.equips);
    }

    // 世界大抽镜像
    public static final List<String> worldHexes = new ArrayList<>();
    public static int worldMaxPerCategory;
    public static int worldDrawXp;
    public static int worldCancelCoin;

    /** 应用世界大抽镜像（S2CSyncWorldHexes 收包时调） */
    public static void applyWorld(Packets.S2CSyncWorldHexes msg) {
        worldHexes.clear();
        worldHexes.addAll(msg.active);
        worldMaxPerCategory = msg.maxPerCategory;
        worldDrawXp = msg.drawXp;
        worldCancelCoin = msg.cancelCoin;
        // costVersion rises here as well as in apply, so a reader watching that counter also sees
        // world draw settings change.
        costVersion++;
    }

    /**
     * 应用服务器同步数据（收包时调用），并标记服务端已安装本模组。
     */
    public static void apply(Packets.S2CSyncData msg) {
        serverPresent = true;
        coins = msg.coins;
        forgesUsed = msg.forgesUsed;
        maxForges = msg.maxForges;
        pityGold = msg.pityGold;
        pityPrismatic = msg.pityPrismatic;
        keepHexes = msg.keepHexes;
        keepForges = msg.keepForges;
        keepEquips = msg.keepEquips;
        keepCoins = msg.keepCoins;
        hexes.clear();
        hexes.addAll(msg.hexes);
        forges.clear();
        forges.addAll(msg.forges);
        equipment.clear();
        equipment.addAll(msg.equipment);
        attrs.clear();
        attrs.putAll(msg.attrs);
        stacks.clear();
        stacks.addAll(msg.stacks);
        rerollCost = msg.rerollCost;
        // A packet array shorter than three throws ArrayIndexOutOfBoundsException partway through
        // apply, after the earlier fields have already been overwritten.
        for (int i = 0; i < 3; i++) forgeCosts[i] = msg.forgeCosts[i];
        equipGoldCost = msg.equipGoldCost;
        equipPrismaticCost = msg.equipPrismaticCost;
        worldDrawCost = msg.worldDrawCost;
        occSlots = msg.occSlots;
        hexLimit = msg.hexLimit;
        permStackCap = msg.permStackCap;
        // 覆盖执律者数据
        enemyEnabled = msg.enemyEnabled;
        enemyHexCount = msg.enemyHexCount;
        enemyForgeCount = msg.enemyForgeCount;
        drawToEnemy = msg.drawToEnemy;
        forgeToEnemy = msg.forgeToEnemy;
        enemyHexNeed = msg.enemyHexNeed;
        enemyForgeNeed = msg.enemyForgeNeed;
        enemyHexXpCost = msg.enemyHexXpCost;
        enemyHexCoinCost = msg.enemyHexCoinCost;
        enemyForgeXpCost = msg.enemyForgeXpCost;
        enemyForgeCoinCost = msg.enemyForgeCoinCost;
        // Null summaries become empty strings, so these two fields are never null after a sync.
        enemyHexSummary = msg.enemyHexSummary == null ? "" : msg.enemyHexSummary;
        enemyForgeSummary = msg.enemyForgeSummary == null ? "" : msg.enemyForgeSummary;
        // costVersion counts both this packet and world syncs, while dataVersion counts only this
        // packet.
        costVersion++;
        dataVersion++;
    }
}
