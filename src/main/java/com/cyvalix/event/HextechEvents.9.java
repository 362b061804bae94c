package com.cyvalix.event;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyvalix.Cyvalix;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.config.HexGameRules;
import com.cyvalix.data.EquipmentDataLoader;
import com.cyvalix.data.HexDataLoader;
import com.cyvalix.data.WorldHexDataLoader;
import com.cyvalix.dlc.DlcManager;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Forge event handlers that keep each player's hex data across login, save and load, death and
 * dimension change, plus helpers that refill TACZ gun ammo.
 */
public class HextechEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    // ════════════════════════════════════════════════════════════════════════
    //  事件：玩家登录 / 存档 / 读档 / 重生 / 维度切换
    // ════════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Non-server entities are ignored, so all of this runs only on the server.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData data = ModCapabilities.get(sp);
        if (data == null) return;

        // 按配置开启死亡保留相关的游戏规则
        applyClientKeepRules(sp);

        // 兜底：能力数据为空时从 persistentData 备份恢复
        CompoundTag bak = sp.getPersistentData().m_128469_("cyvalix_keep");
        // "cyvalix_keep" is tried first; if it is empty, the "cyvalix_data" copy written on
        // every save is used instead.
        if (bak.m_128456_()) bak = sp.getPersistentData().m_128469_("cyvalix_data");
        // Restores only when hexes, forges and equipment are all empty and coins are 0, so a live
        // capability holding any data is never overwritten by an older backup.
        if (!bak.m_128456_() && data.getHexes().isEmpty() && data.getForges().isEmpty()
                && data.getEquipment().isEmpty() && data.getCoins() == 0) {
            data.deserializeNBT(bak);
            Cyvalix.LOGGER.info("[Cyvalix] 玩家 {} 登录：从 persistentData 恢复备份 海克斯={} 锻造={} 装备={} 晶币={}",
                    sp.m_7755_().getString(), data.getHexes().size(), data.getForges().size(),
                    data.getEquipment().size(), data.getCoins());
            // 清除备份避免下次重复恢复
            sp.getPersistentData().m_128473_("cyvalix_keep");
        }

        // 应用属性加成
        data.applyModifiers(sp);
        // 护盾值非有限时归零，超过上限时截断
        float _s = sp.m_6103_();
        // A NaN or infinite shield is reset to 0 first, because a NaN compared against the cap is
        // never greater and would otherwise stay in place.
        if (!Float.isFinite(_s)) { sp.m_7911_(0f); }
        else { float _c = shieldCap(sp); if (_s > _c) sp.m_7911_(_c); }
        // 同步数据到客户端
        sync(sp);
        // 同步注册表到客户端
        Packets.S2CSyncRegistry.sendTo(sp);
        // 同步世界海克斯缓存
        Packets.broadcastWorldHexes(sp.f_8924_);
    }

    /**
     * Only ever turns rules on: a rule already true, or a config option that is off, leaves the
     * game rule as it is. Any failure is swallowed so login continues.
     */
    private static void applyClientKeepRules(ServerPlayer sp) {
        try {
            GameRules gr = sp.m_284548_().m_46469_();
            if (HexConfig.KEEP_DEATH_HEXES.get()   && !gr.m_46207_(HexGameRules.KEEP_HEXES))
                gr.m_46170_(HexGameRules.KEEP_HEXES).m_46246_(true, sp.f_8924_);
            if (HexConfig.KEEP_DEATH_FORGES.get()  && !gr.m_46207_(HexGameRules.KEEP_FORGES))
                gr.m_46170_(HexGameRules.KEEP_FORGES).m_46246_(true, sp.f_8924_);
            if (HexConfig.KEEP_DEATH_EQUIPS.get()  && !gr.m_46207_(HexGameRules.KEEP_EQUIPS))
                gr.m_46170_(HexGameRules.KEEP_EQUIPS).m_46246_(true, sp.f_8924_);
            if (HexConfig.KEEP_DEATH_COINS.get() && !gr.m_46207_(HexGameRules.KEEP_COINS))
                gr.m_46170_(HexGameRules.KEEP_COINS).m_46246_(true, sp.f_8924_);
        } catch (Exception ignored) {}
    }

    // ── 存档时写入 persistentData 备份 ──
    @SubscribeEvent
    public static void onSaveToFile(PlayerEvent.SaveToFile event) {
        try {
            PlayerData d = ModCapabilities.get(event.getEntity());
            if (d != null) {
                // Written on every save so onLogin and onLoadFromFile have a full serialized copy
                // to fall back on.
                event.getEntity().getPersistentData().m_128365_("cyvalix_data", d.serializeNBT());
            }
        } catch (Exception ignored) {}
    }

    // ── 从磁盘读档加载时恢复（兜底） ──
    @SubscribeEvent
    public static void onLoadFromFile(PlayerEvent.LoadFromFile event) {
        try {
            CompoundTag saved = event.getEntity().getPersistentData().m_128469_("cyvalix_data");
            if (saved.m_128456_()) return;
            PlayerData d = ModCapabilities.get(event.getEntity());
            // Same all-empty guard as onLogin: the saved copy only fills a blank capability.
            if (d != null && d.getHexes().isEmpty() && d.getForges().isEmpty()
                    && d.getEquipment().isEmpty() && d.getCoins() == 0) {
                d.deserializeNBT(saved);
                Cyvalix.LOGGER.info("[Cyvalix] 玩家 {} 文件加载：从 cyvalix_data 恢复 海克斯={} 锻造={} 装备={} 晶币={}",
                        event.getEntity().m_7755_().getString(), d.getHexes().size(),
                        d.getForges().size(), d.getEquipment().size(), d.getCoins());
            }
        } catch (Exception ignored) {}
    }

    // ── 死亡恢复：persistentData 备份 + copyFrom ──
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        String way = "NONE";
        try {
            PlayerData neu = ModCapabilities.get(event.getEntity());
            PlayerData old = ModCapabilities.get(event.getOriginal());
            if (event.isWasDeath()) {
                // 先从 persistentData 备份恢复
                CompoundTag backup = event.getOriginal().getPersistentData().m_128469_("cyvalix_keep");
                // The backup is read from the original (dead) entity, while the removal below acts
                // on the new entity's persistent data.
                if (neu != null && !backup.m_128456_()) {
                    neu.deserializeNBT(backup);
                    way = "persistentData备份";
                }
                // 再尝试常规 copyFrom
                if (neu != null && old != null) {
                    // copyFrom runs after the backup restore, so anything it copies wins over the
                    // backup values; way then reads "persistentData备份+copyFrom".
                    neu.copyFrom(old);
                    way = way.equals("NONE") ? "copyFrom" : way + "+copyFrom";
                }
                if (neu != null) {
                    Cyvalix.LOGGER.info("[Cyvalix] 玩家重生恢复：方式={} 海克斯={} 锻造={} 装备={} 晶币={}",
                            way, neu.getHexes().size(), neu.getForges().size(), neu.getEquipment().size(), neu.getCoins());
                    // 清理备份数据
                    event.getEntity().getPersistentData().m_128473_("cyvalix_keep");
                } else {
                    Cyvalix.LOGGER.warn("[Cyvalix] 玩家重生恢复：方式={} (capability 为空!)", way);
                }
            } else {
                // Not a death, such as leaving the End; nothing is copied here. Missing capability
                // counts are logged as -1.
                way = "末地返回-保留原有数据";
                Cyvalix.LOGGER.info("[Cyvalix] 玩家末地返回：保留现有数据 海克斯={} 锻造={} 装备={} 晶币={}",
                        neu == null ? -1 : neu.getHexes().size(), neu == null ? -1 : neu.getForges().size(),
                        neu == null ? -1 : neu.getEquipment().size(), neu == null ? -1 : neu.getCoins());
            }
        } catch (Exception e) {
            Cyvalix.LOGGER.warn("[Cyvalix] 玩家重生恢复异常：{}", e.toString());
        }
        // Runs even if the restore above threw, so the new entity still gets its modifiers and a
        // client sync.
        if (event.getEntity() instanceof ServerPlayer sp) {
            PlayerData d = ModCapabilities.get(sp);
            if (d != null) { d.applyModifiers(sp); sync(sp); }
        }
    }

    // ── 重生后再应用属性并同步一次 ──
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData d = ModCapabilities.get(sp);
        if (d != null) { d.applyModifiers(sp); sync(sp); }
    }

    // ── 维度切换：交由服务器线程重新应用属性 + 同步 ──
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // The capability is looked up again when the task runs on the server thread, not at event
        // time.
        sp.f_8924_.execute(() -> {
            PlayerData d = ModCapabilities.get(sp);
            if (d != null) { d.applyModifiers(sp); sync(sp); }
        });
    }

    @SubscribeEvent
    public static void onReload(AddReloadListenerEvent event) {
        // Runs on every reload, before the three loaders are registered.
        DlcManager.scan(); // 扫描 DLC
        event.addListener(new HexDataLoader());
        event.addListener(new EquipmentDataLoader());
        event.addListener(new WorldHexDataLoader());
    }

    // ════════════════════════════════════════════════════════════════════════
    //  TACZ 枪械弹药回复：NBT 标签 + 物品栈损坏值 + 背包物品
    // ════════════════════════════════════════════════════════════════════════

    /** 可能存放当前弹药数的 NBT 键名，按顺序查找 */
    private static final String[] AMMO_KEYS;

    /** 读取主手 TACZ 枪械当前弹药；找不到或不大于 0 时返回 -1。 */
    private static int currentTaczAmmo(ServerPlayer player) {
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_() || !stack.m_41782_()) return -1;
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (rl == null || !"tacz".equals(rl.m_135827_())) return -1;
        int[] hit = findAmmoInt(stack.m_41783_(), 0);
        // A count of 0 or less is reported as -1, the same as not found.
        return hit != null && hit[1] > 0 ? hit[1] : -1;
    }

    /** 给主手 TACZ 枪械补 1 发弹药，不超过该枪上限与 9999。 */
    private static void addOneTaczAmmo(ServerPlayer player) {
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_() || !stack.m_41782_()) return;
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (rl == null || !"tacz".equals(rl.m_135827_())) return;
        int[] hit = findAmmoInt(stack.m_41783_(), 0);
        if (hit == null || hit[1] <= 0) return;
        // A stored count above 9999 is read as 9999.
        int cur = sanitizeAmmo(hit[1]);
        int gunMax = taczMaxAmmo(player, stack.m_41783_());
        // An unknown max (-1) skips the full check, and the cap falls back to 9999.
        if (gunMax > 0 && cur >= gunMax) return; // 已满
        int cap = gunMax > 0 ? Math.min(gunMax, 9999) : 9999;
        // Example: cur 29 with gunMax 30 writes 30; cur 30 has already returned above.
        int target = (int) Math.min(cur + 1L, cap);
        String key = hit[0] >= 0 ? AMMO_KEYS[hit[0]] : "GunCurrentAmmoCount";
        stack.m_41783_().m_128405_(key, target);
        LOGGER.debug("Cyvalix TACZ siphon +1 ({} -> {}/{})",
                cur, target, gunMax > 0 ? gunMax : "?");
    }

    /** 目标弹量 = min(当前 + max(1, floor(当前 * 比例)), 该枪上限, 9999)；上限未知时只受 9999 限制。 */
    private static int ammoTarget(long current, double ratio, int maxAmmo) {
        // Worked in long to avoid int overflow. Example: current 10 at ratio 0.25 gives floor(2.5)
        // = 2, so the target is 12; at ratio 0.05 floor(0.5) = 0 is raised to 1, so at least one
        // round comes back.
        long restored = Math.max(1L, (long) Math.floor(current * ratio));
        long target = current + restored;
        long cap = maxAmmo > 0 ? Math.min(maxAmmo, 9999L) : 9999L;
        // Example: current 28, ratio 0.5, max 30 gives 28 + 14 = 42, which is capped to 30.
        return (int) Math.min(target, cap);
    }

    /** 禁止负数 + 禁止超过 9999 */
    private static int sanitizeAmmo(int value) {
        if (value < 0) return 0;
        return Math.min(value, 9999);
    }

    /**
     * 多通道补弹：
     * 1. 手持 TACZ 物品：NBT 标签寻址 → 按比例写回弹药值
     * 2. 手持 TACZ 物品 NBT 未命中：按比例减少物品栈损坏值
     * 3. 背包 TACZ 物品：NBT 弹药按比例补充，否则可堆叠物品数量 +1
     * NBT 弹药以枪械数据表的弹夹容量为上限，读取失败时以 9999 为上限。
     */
    private static boolean restoreTaczAmmo(ServerPlayer player, double pct) {
        boolean any = false;
        // ── 通道1+2：主手/副手 TACZ 武器 ──
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Hand slots only: main hand and off hand.
            if (slot.m_20743_() != EquipmentSlot.Type.HAND) continue;
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41619_()) continue;
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (rl == null || !"tacz".equals(rl.m_135827_())) continue;

            boolean fromNbt = false;
            if (stack.m_41782_()) {
                // 通道1：根据 NBT 计算当前弹药 → 按百分比写回
                int[] hit = findAmmoInt(stack.m_41783_(), 0);
                if (hit != null && hit[1] > 0) {
                    int cur = sanitizeAmmo(hit[1]);
                    // An out-of-range count is written back clamped even when the gun turns out to
                    // be full and nothing else changes.
                    if (cur != hit[1]) {
                        stack.m_41783_().m_128405_(hit[0] >= 0 ? AMMO_KEYS[hit[0]] : "GunCurrentAmmoCount", cur);
                    }
                    int gunMax = taczMaxAmmo(player, stack.m_41783_());
                    // A full gun still sets fromNbt, so channel 2 does not also repair its
                    // durability.
                    if (gunMax > 0 && cur >= gunMax) {
                        // 已满弹：跳过，不再走损坏值通道
                        fromNbt = true;
                    } else {
                        int target = ammoTarget(cur, pct, gunMax);
                        String key = hit[0] >= 0 ? AMMO_KEYS[hit[0]] : "GunCurrentAmmoCount";
                        stack.m_41783_().m_128405_(key, target);
                        any = true;
                        fromNbt = true;
                        LOGGER.debug("Cyvalix TACZ ammo channel-1: {} key={} +{} ({} -> {}/{})",
                                stack.m_41720_(), key, target - cur, cur, target, gunMax > 0 ? gunMax : "?");
                    }
                }
            }
            // 通道2（兜底）：NBT 未命中，按比例减少物品栈损坏值
            if (!fromNbt) {
                int max = stack.m_41776_();
                if (max > 0 && stack.m_41773_() > 0) {
                    // Example: max damage 100 at pct 0.25 restores 25, so damage 10 drops to 0 and
                    // never below it.
                    int restore = Math.max(1, (int) Math.floor(max * pct));
                    stack.m_41721_(Math.max(0, stack.m_41773_() - restore));
                    any = true;
                    LOGGER.debug("Cyvalix TACZ ammo channel-2 durability: {} -{}", stack.m_41720_(), restore);
                }
            }
        }
        // ── 通道3：背包中的 TACZ 物品 ──
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_()) continue;
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (rl == null || !"tacz".equals(rl.m_135827_())) continue;
            if (stack.m_41782_()) {
                int[] hit = findAmmoInt(stack.m_41783_(), 0);
                if (hit != null && hit[1] > 0) {
                    int cur = sanitizeAmmo(hit[1]);
                    if (cur != hit[1]) {
                        stack.m_41783_().m_128405_(hit[0] >= 0 ? AMMO_KEYS[hit[0]] : "GunCurrentAmmoCount", cur);
                    }
                    int gunMax = taczMaxAmmo(player, stack.m_41783_());
                    // A full magazine in the inventory is skipped outright, with no stack-count
                    // fallback.
                    if (gunMax > 0 && cur >= gunMax) continue; // 已满，跳过
                    int target = ammoTarget(cur, pct, gunMax);
                    String key = hit[0] >= 0 ? AMMO_KEYS[hit[0]] : "GunCurrentAmmoCount";
                    stack.m_41783_().m_128405_(key, target);
                    any = true;
                    LOGGER.debug("Cyvalix TACZ ammo channel-3 mag: {} key={} +{}",
                            stack.m_41720_(), key, target - cur);
                    continue;
                }
            }
            // Reached only when no positive NBT ammo was found; a stackable item below its max
            // stack size grows by exactly one per call, whatever pct is.
            if (stack.m_41741_() > 1 && stack.m_41613_() < stack.m_41741_()) {
                stack.m_41769_(1);
                any = true;
                LOGGER.debug("Cyvalix TACZ ammo channel-3 item: {} +1", stack.m_41720_());
            }
        }
        if (any) LOGGER.debug("Cyvalix TACZ ammo restored, ratio={}", pct);
        return any;
    }

    /** 递归查找 GunId 字符串（最多向下 3 层）。 */
    private static String readTaczGunId(CompoundTag tag, int depth) {
        if (tag == null || depth > 3) return null;
        // Type 8 is a string tag; the same depth limit as findAmmoInt applies.
        if (tag.m_128425_("GunId", 8)) return tag.m_128461_("GunId");
        for (String k : tag.m_128431_()) {
            if (tag.m_128423_(k) instanceof CompoundTag sub) {
                String g = readTaczGunId(sub, depth + 1);
                if (g != null) return g;
            }
        }
        return null;
    }

    /** 从枪械数据表（<命名空间>:guns/<枪>_data.json）读取该枪的弹夹上限。
        读取失败返回 -1（调用方回退到 9999）。 */
    private static int taczMaxAmmo(ServerPlayer player, CompoundTag tag) {
        try {
            String gunIdStr = readTaczGunId(tag, 0);
            if (gunIdStr == null) return -1;
            ResourceLocation gunId = ResourceLocation.m_135820_(gunIdStr);
            if (gunId == null) return -1;
            // Example: GunId "tacz:example" reads "tacz:guns/example_data.json" from the server's
            // resources.
            Optional<Resource> opt = player.m_284548_().m_7654_().m_177941_().m_213713_(
                    new ResourceLocation(gunId.m_135827_(), "guns/" + gunId.m_135815_() + "_data.json"));
            if (opt.isEmpty()) return -1;
            try (InputStream in = opt.get().m_215507_()) {
                JsonObject obj = JsonParser.parseReader(
                        new InputStreamReader(in)).getAsJsonObject();
                // The first key present wins, in this order. A non-numeric value throws, and the
                // caller sees -1.
                for (String k : new String[]{"ammo_amount", "ammoAmount", "ammo", "maxAmmo", "ammoCapacity", "ammo_capacity"}) {
                    if (obj.has(k)) return obj.get(k).getAsInt();
                }
            }
        } catch (Exception ignored) {}
        return -1;
    }

    /** 递归查找 AMMO_KEYS 中任意一个 INT 键，返回 {keyIndex, value}；未找到 null。 */
    private static int[] findAmmoInt(CompoundTag tag, int depth) {
        // Depth runs 0..3, so compounds nested up to four levels are searched.
        if (tag == null || depth > 3) return null;
        for (int i = 0; i < AMMO_KEYS.length; i++)
            if (tag.m_128425_(AMMO_KEYS[i], 3)) return new int[]{i, tag.m_128451_(AMMO_KEYS[i])};
        for (String k : tag.m_128431_()) {
            if (tag.m_128423_(k) instanceof CompoundTag sub) {
                int[] hit = findAmmoInt(sub, depth + 1);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  工具方法
    // ════════════════════════════════════════════════════════════════════════

    /** 把当前 capability 数据同步给玩家本人 */
    public static void sync(ServerPlayer sp) {
        PlayerData data = ModCapabilities.get(sp);
        // No capability means no packet is sent.
        if (data == null) return;
        PacketHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                Packets.S2CSyncData.of(data, sp)
        );
    }
}
