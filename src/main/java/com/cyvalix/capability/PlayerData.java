/*
 * Holds one player's state for the mod: coins, draw and pity counters, carried hexes, forge stats,
 * up to six alchemy equipment items, named stack pools, and transient roll offers. Callers change
 * this state through methods such as applyHex, addForge and equipItem, which return refunds or
 * status codes, and then call applyModifiers to rebuild every attribute modifier the mod owns on
 * the ServerPlayer. That rebuild first strips all modifiers named "cyvalix". It then re-adds hex,
 * forge, equipment, scion, converter and display-cap modifiers in that order, because the later
 * steps read attribute totals built by the earlier ones. serializeNBT, deserializeNBT and copyFrom
 * carry the persistent fields across saves and player copies, dropping entries whose definitions
 * no longer resolve in HextechRegistry.
 */
package com.cyvalix.capability;

import com.cyvalix.Cyvalix;
import com.cyvalix.config.HexConfig;
import com.cyvalix.event.HextechEvents;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRarity;
import com.cyvalix.hextech.HextechRegistry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * A plain mutable holder with no locking, so each instance belongs to one player and callers must
 * not share it across threads.
 */
public class PlayerData {
    // 本模组会修改的属性；applyModifiers 按此清理旧 modifier
    public static final List<Attribute> USED_ATTRIBUTES = List.of(
            Attributes.f_22276_, Attributes.f_22284_, Attributes.f_22281_, Attributes.f_22283_,
            Attributes.f_22279_, Attributes.f_22286_, Attributes.f_22278_, Attributes.f_22282_,
            Attributes.f_22285_);

    // stack_attr 令牌中的属性短名 -> 原版 Attribute
    private static final java.util.Map<String, Attribute> STACK_ATTRS = java.util.Map.ofEntries(
            java.util.Map.entry("hp", Attributes.f_22276_), java.util.Map.entry("max_health", Attributes.f_22276_),
            java.util.Map.entry("atk", Attributes.f_22281_), java.util.Map.entry("attack_damage", Attributes.f_22281_),
            java.util.Map.entry("armor", Attributes.f_22284_), java.util.Map.entry("spd", Attributes.f_22279_),
            java.util.Map.entry("movement_speed", Attributes.f_22279_), java.util.Map.entry("aspd", Attributes.f_22283_),
            java.util.Map.entry("attack_speed", Attributes.f_22283_), java.util.Map.entry("luck", Attributes.f_22286_),
            java.util.Map.entry("knockback", Attributes.f_22282_), java.util.Map.entry("resist", Attributes.f_22278_),
            java.util.Map.entry("knockback_resistance", Attributes.f_22278_), java.util.Map.entry("tough", Attributes.f_22285_));
    /**
     * Accepts both the short and the long alias of an attribute (for example "hp" and
     * "max_health"), and returns false for null instead of letting the map lookup throw.
     */
    public static boolean isValidStackAttrKey(String key) { return key != null && STACK_ATTRS.containsKey(key); }

    /**
     * One named stack pool. value is a double so decay can remove fractional amounts, and cap ≤ 0
     * means unbounded in addStack. Entries are created only through putStack or by loading, and
     * are always keyed by their own key field.
     */
    public static class StackEntry {
        public final String key;
        public double value;
        public double cap;
        public final boolean combat;
        /**
         * decayDelay is how many idle tickStacks calls pass before decay starts, and decayRate is
         * how much each later call removes. Both matter only when combat is true.
         */
        public final int decayDelay; // <0=不衰减
        public final double decayRate;
        /**
         * Counts tickStacks calls since the last gain. addStack and refreshCombatStacks reset it
         * to 0. It is not saved by serializeNBT, so it restarts at 0 after loading, but copyFrom
         * keeps it.
         */
        public int idle;
        public int timedTicks; // >0 到期自移除（临时增益槽）；0=永久
        public StackEntry(String key, double cap, boolean combat, int decayDelay, double decayRate) {
            this.key = key; this.cap = cap; this.combat = combat;
            this.decayDelay = decayDelay; this.decayRate = decayRate;
        }
        /**
         * Used by deserializeNBT and copyFrom so timed pools keep their remaining time. The
         * five-argument form leaves timedTicks at 0, which marks the pool as permanent.
         */
        public StackEntry(String key, double cap, boolean combat, int decayDelay, double decayRate, int timedTicks) {
            this(key, cap, combat, decayDelay, decayRate);
            this.timedTicks = timedTicks;
        }
    }

    /** 叠层池加层：每次 1×gainMult 层；cap≤0 视为无上限，否则上限为 cap×capMult。 */
    public void addStack(String key, double gainMult, double capMult) {
        // An unknown key is silently ignored, so a pool must be registered with putStack before it
        // can gain stacks.
        StackEntry s = stacks.get(key);
        if (s == null) return;
        // Worked example: cap 10, capMult 1.5 gives a limit of 15, so value 14.5 plus gainMult 1
        // stops at 15. cap 0 makes the limit Double.MAX_VALUE.
        double c = s.cap <= 0.0 ? Double.MAX_VALUE : s.cap * capMult;
        // A negative capMult would make the limit negative. In that case the raw cap is used
        // instead, so value is never clamped below zero by the limit.
        if (c < 0.0) c = s.cap;
        s.value = Math.min(c, s.value + gainMult);
        s.idle = 0;
    }

    public StackEntry getStack(String key) { return stacks.get(key); }
    /**
     * Replaces any pool already stored under the same key, which discards its current value and
     * idle count.
     */
    public void putStack(StackEntry s) { stacks.put(s.key, s); }

    public void tickStacks() { tickStacks(1.0); }

    /** 战斗叠层：空闲达到 decayDelay 后每次按 decayRate×decayMult 衰减。 */
    public void tickStacks(double decayMult) {
        // Only combat pools with a non-negative decayDelay change. Permanent pools and timed pools
        // are left to tickTimedStacks.
        for (StackEntry s : stacks.values()) {
            if (s.combat && s.decayDelay >= 0) {
                // Example with decayDelay 3: the first three calls raise idle to 0→1→2→3, and
                // every call after that subtracts decayRate×decayMult. value is floored at 0, but
                // the entry stays in the map.
                if (s.idle >= s.decayDelay) {
                    s.value = Math.max(0.0, s.value - s.decayRate * decayMult);
                    continue;
                }
                // idle only rises while it is below decayDelay, so once decay starts it stays at
                // decayDelay until a gain or refresh resets it.
                s.idle++;
            }
        }
    }

    /**
     * Returns the live map view rather than a copy, so removing through it changes this player's
     * pools.
     */
    public Collection<StackEntry> getStacksForBonus() { return stacks.values(); }

    /**
     * Resets idle on every combat pool so none of them decays on the next tickStacks call. Values
     * are left unchanged.
     */
    public void refreshCombatStacks() {
        for (StackEntry s : stacks.values()) if (s.combat) s.idle = 0;
    }

    /**
     * Unlike decay, this removes combat pools from the map entirely, so they must be registered
     * again with putStack before addStack has any effect.
     */
    public void clearCombatStacks() { stacks.values().removeIf(s -> s.combat); }

    private int coins;             // 金币
    private int forgesUsed;        // 已使用锻造次数
    private int pityGold;          // 未抽金保底计数
    private int pityPrismatic;     // 未抽彩保底计数
    private int slotBoost;         // 通过铸造槽位道具额外获得的槽位
    private int drawCount;         // 抽取总次数
    private final List<String> enemyHexes = new ArrayList<>();   // 敌方海克斯
    private final List<String> enemyForges = new ArrayList<>();  // 敌方锻造
    private int drawToEnemy;       // 抽敌累计计数
    private int forgeToEnemy;      // 锻造给敌累计计数

    private final List<HexEntry> hexes = new ArrayList<>();      // 已携带的海克斯
    private final List<ForgeEntry> forges = new ArrayList<>();   // 已携带的锻造
    private final List<EquipEntry> equipment = new ArrayList<>(); // 已装备的炼金装备（最多 6 件）
    /**
     * A LinkedHashMap keeps pools in insertion order, so tickStacks, serialization and copyFrom
     * all see the same stable order.
     */
    private final java.util.Map<String, StackEntry> stacks = new java.util.LinkedHashMap<>();
    /**
     * transient and never written by serializeNBT or copied by copyFrom, so a pending offer lasts
     * only while this object lives. clearAll nulls it.
     */
    private transient RollOffer pendingRoll; // 待兑现的抽取选项
    // 炼金装备：6 槽；相同直接出售返首次 sell；满时买新→FIFO 卖最老
    public static final int MAX_EQUIP = 6;
    // 「追加槽位」海克斯 id
    public static final String SLOT_BOOST_HEX = "hex_slot_boost";
    // 世界抽取的临时选项（不持久化）
    private transient java.util.List<String> worldDrawOptions;

    /**
     * stacks holds the on-hit count and hurtStacks the on-hurt count, which applyModifiers scales
     * separately. On load, stacks is zeroed for hexes whose definition is not selfStack.
     */
    public static class HexEntry {
        public final String id;
        public int level;
        public int stacks;
        public int hurtStacks;
        public HexEntry(String id, int level) { this.id = id; this.level = level; }
    }

    /**
     * level is final but tier is mutable; addForge replaces the whole entry rather than raising
     * level or tier in place.
     */
    public static class ForgeEntry {
        public final String stat;
        public final int level;   // 等级
        public int stacks;        // 层数
        public int tier;          // 品阶（0银 1金 2彩）
        public ForgeEntry(String stat, int level) { this.stat = stat; this.level = level; }
        public ForgeEntry(String stat, int level, int tier) { this.stat = stat; this.level = level; this.tier = tier; }
    }

    /**
     * level is always 1 when added by equipItem. Other values come only from saved data or
     * copyFrom.
     */
    public static class EquipEntry {
        public final String id;
        public final int level;   // 等级
        public int stacks;        // 层数
        public EquipEntry(String id, int level) { this.id = id; this.level = level; }
    }

    // 待选的抽取结果
    public static class RollOffer {
        /**
         * forge and equip are independent flags, and the three-argument constructor lets an offer
         * set both.
         */
        public final boolean forge;
        public final boolean equip; // 炼金装备抽取
        public final int tier;
        public final java.util.List<String> options = new java.util.ArrayList<>();
        public boolean rerolled; // 是否已重抽
        /**
         * The two-argument form always sets equip to false.
         */
        public RollOffer(boolean forge, int tier) { this.forge = forge; this.tier = tier; this.equip = false; }
        public RollOffer(boolean forge, boolean equip, int tier) { this.forge = forge; this.equip = equip; this.tier = tier; }
    }

    public int getCoins() { return coins; }
    /**
     * Negative input is clamped to 0. The other setters below apply the same floor to their
     * counters.
     */
    public void setCoins(int n) { coins = Math.max(0, n); }
    public void addCoins(int n) {
        // Example: with coins at Integer.MAX_VALUE − 5, adding 10 saturates at MAX_VALUE instead
        // of wrapping to a negative number.
        if (n > 0 && coins > Integer.MAX_VALUE - n) { coins = Integer.MAX_VALUE; return; } // 上溢截到 MAX
        // A negative n larger than the balance clears it to 0 instead of going negative.
        coins = Math.max(0, coins + n);
    }
    /** 扣币：余额不足返回 false 不动。 */
    public boolean deductCoins(int n) {
        // The balance is compared directly with n; on success exactly n is subtracted.
        if (coins < n) return false;
        coins -= n;
        return true;
    }

    public int getForgesUsed() { return forgesUsed; }
    public void setForgesUsed(int n) { forgesUsed = Math.max(0, n); }

    public int getDrawCount() { return drawCount; }
    public void setDrawCount(int n) { drawCount = Math.max(0, n); }

    public List<String> getEnemyHexes() { return enemyHexes; }
    public List<String> getEnemyForges() { return enemyForges; }
    public int getDrawToEnemy() { return drawToEnemy; }
    public void setDrawToEnemy(int n) { drawToEnemy = Math.max(0, n); }
    public int getForgeToEnemy() { return forgeToEnemy; }
    public void setForgeToEnemy(int n) { forgeToEnemy = Math.max(0, n); }
    /**
     * Null and empty ids are skipped, but duplicates are kept, so the same id may appear more than
     * once. addEnemyForge below does the same.
     */
    public void addEnemyHex(String id) { if (id != null && !id.isEmpty()) enemyHexes.add(id); }
    public void addEnemyForge(String id) { if (id != null && !id.isEmpty()) enemyForges.add(id); }

    public int getPityGold() { return pityGold; }
    public void setPityGold(int n) { pityGold = Math.max(0, n); }
    public int getPityPrismatic() { return pityPrismatic; }
    public void setPityPrismatic(int n) { pityPrismatic = Math.max(0, n); }

    /** 该海克斯是否授予槽位（声明 slot_boost token，不占槽）。 */
    public static boolean grantsSlotBoost(String hexId) {
        // Uses resolveDef, whereas applyHex and applyModifiers use HextechRegistry.get, so the
        // answer follows whatever resolveDef maps the id to.
        HextechDefinition d = HextechRegistry.resolveDef(hexId);
        return d != null && HextechEvents.declaresKey(d, "slot_boost");
    }

    /** 已占海克斯槽（追加槽类自身不占槽）。与 hexSlotLimit 比做槽位判定。 */
    public int occupiedSlots() {
        int n = 0;
        // Hexes that grant slots are excluded so that taking a slot hex never uses up the slot it
        // provides.
        for (HexEntry e : hexes) if (!grantsSlotBoost(e.id)) n++;
        return n;
    }

    /**
     * 有效海克斯槽上限：= 基础配置槽数(<=0 无限) + Σ 海克斯 slot_boost(token 值×等级, round)
     *                 + 铸造槽位 boost。
     *   返回 Integer.MAX_VALUE 即不设上限。
     */
    public int hexSlotLimit() {
        // The configured base is read on every call, so a config change takes effect the next time
        // slots are checked.
        int base = HexConfig.HEX_SLOT_COUNT.get();
        if (base <= 0) return Integer.MAX_VALUE;
        // slotBoost comes from addForgeSlot and is added before any hex contributions.
        int extra = slotBoost;
        for (HexEntry e : hexes) {
            HextechDefinition d = HextechRegistry.resolveDef(e.id);
            if (d == null) continue;
            // Example: base 3, slotBoost 1, one hex with a slot_boost token of 0.5 at level 3
            // gives round(1.5) = 2, so the limit is 3 + 1 + 2 = 6.
            extra += (int) Math.round(HextechEvents.tokenValueOf(d, "slot_boost") * e.level);
        }
        return base + extra;
    }

    /** 铸造一个槽位道具：槽位 boost +1（不超 FORGE_SLOT_MAX）。 */
    public void addForgeSlot() {
        // The cap is read from config on every call. Once slotBoost reaches it, further calls do
        // nothing.
        int cap = HexConfig.FORGE_SLOT_MAX.get();
        if (slotBoost < cap) slotBoost++;
    }
    public int getSlotBoost() { return slotBoost; }

    public List<HexEntry> getHexes() { return hexes; }
    public List<ForgeEntry> getForges() { return forges; }
    public List<EquipEntry> getEquipment() { return equipment; }
    /**
     * Linear scan by id; the list never holds more than MAX_EQUIP entries when filled through
     * equipItem.
     */
    public boolean hasEquip(String id) { return equipment.stream().anyMatch(e -> e.id.equals(id)); }
    /** 获得炼金装备：已持有则按出售价折返；满 6 件时卖掉最早的一件。
     *  返回折返金币（无则 0）。 */
    public int equipItem(String id) {
        // An id unknown to the equipment registry changes nothing and returns 0.
        HextechDefinition def = HextechRegistry.getEquip(id);
        if (def == null) return 0;
        // A duplicate is not added. The player gets the item's own sell price with the bonus
        // applied, and the list is unchanged.
        if (hasEquip(id)) return sellWithBonus(def.sell);
        int refund = 0;
        // New items are appended at the end, so index 0 is always the oldest. Example: with six
        // items, the first is removed and its sell price refunded before the new one is added.
        if (equipment.size() >= MAX_EQUIP) {
            EquipEntry oldest = equipment.remove(0);
            HextechDefinition oldDef = HextechRegistry.getEquip(oldest.id);
            // If the removed item no longer has a definition, it is still dropped but refunds 0.
            refund = oldDef != null ? sellWithBonus(oldDef.sell) : 0;
        }
        equipment.add(new EquipEntry(id, 1));
        return refund;
    }
    /** 出售指定位置的装备：返回售价；下标越界返回 -1。 */
    public int sellEquipAt(int index) {
        // Returning −1 for a bad index lets callers tell it apart from a valid sale worth 0 coins.
        if (index >= 0 && index < equipment.size()) {
            EquipEntry e = equipment.remove(index);
            HextechDefinition def = HextechRegistry.getEquip(e.id);
            return def != null ? sellWithBonus(def.sell) : 0;
        }
        return -1;
    }
    /** 出售价 = base + floor(base × sell_bonus)。 */
    private int sellWithBonus(int base) {
        // Reads the bonus from this player's current hex effects, so the price depends on what is
        // carried at the moment of sale.
        double bonus = HextechEvents.effect(this, "sell_bonus");
        // Example: base 10 with bonus 0.25 gives 10 + floor(2.5) = 12. A negative bonus floors
        // toward negative infinity, so 10 with −0.25 gives 7.
        return base + (int) Math.floor(base * bonus);
    }
    public RollOffer getPendingRoll() { return pendingRoll; }
    public void setPendingRoll(RollOffer offer) { pendingRoll = offer; }
    public java.util.List<String> getWorldDrawOptions() { return worldDrawOptions; }
    public void setWorldDrawOptions(java.util.List<String> opts) { worldDrawOptions = opts; }
    /** 清空 Cyvalix 状态。 */
    public void clearAll() {
        // Resets both persistent and transient state. Attribute modifiers already on the player
        // stay until applyModifiers runs again.
        coins = 0; forgesUsed = 0; pityGold = 0; pityPrismatic = 0; slotBoost = 0; drawCount = 0;
        hexes.clear(); forges.clear(); equipment.clear(); stacks.clear();
        enemyHexes.clear(); enemyForges.clear(); drawToEnemy = 0; forgeToEnemy = 0;
        pendingRoll = null; worldDrawOptions = null;
    }

    /**
     * 应用或升级海克斯。
     * @return 0 = 成功携带/升级；正数 = 已满级的溢出金币折返；-1 = 槽位已满（新卡且无槽）。
     */
    public int applyHex(String id) {
        // An unknown id also returns 0, the same as success, so callers cannot tell the two apart
        // from the return value.
        HextechDefinition def = HextechRegistry.get(id);
        if (def == null) return 0;
        int maxLevel = HexConfig.MAX_HEXTECH_LEVEL.get();
        // Existing entries are checked before any slot check, so upgrading a carried hex never
        // needs a free slot.
        for (HexEntry e : hexes) {
            if (e.id.equals(id)) {
                if (e.level < maxLevel) { e.level++; return 0; }
                // At max level the card is turned into coins by rarity, and the entry is left
                // unchanged.
                return refundFor(def.rarity); // 满级溢出折返
            }
        }
        // Slot-granting hexes are added without checking the slot limit.
        if (grantsSlotBoost(id)) { hexes.add(new HexEntry(id, 1)); return 0; } // 追加槽类不占槽
        int occ = occupiedSlots();
        int lim = hexSlotLimit();
        // Example: with a limit of 3 and 3 occupied slots the check fails and −1 is returned. If
        // the base slot count is ≤ 0, the limit is MAX_VALUE and every new hex fits.
        if (lim >= Integer.MAX_VALUE || occ < lim) { hexes.add(new HexEntry(id, 1)); return 0; }
        return -1; // 槽位已满
    }

    public static int refundFor(HextechRarity rarity) {
        return switch (rarity) {
            case SILVER -> HexConfig.REFUND_SILVER.get();
            case GOLD -> HexConfig.REFUND_GOLD.get();
            case PRISMATIC -> HexConfig.REFUND_PRISMATIC.get();
        };
    }

    public static int refundForTier(int tier) {
        // 0 maps to silver and 1 to gold. Every other value, including out-of-range ones, maps to
        // prismatic.
        return switch (tier) { case 0 -> HexConfig.REFUND_SILVER.get(); case 1 -> HexConfig.REFUND_GOLD.get();
            default -> HexConfig.REFUND_PRISMATIC.get(); };
    }

    public int addForge(String stat, int level, int tier) {
        // An out-of-range tier is coerced to silver before any comparison or storage.
        if (tier < 0 || tier > 2) tier = 0;
        // Only the first entry with the same stat is looked at, because both branches return.
        // Under any other rule a new entry is always appended, duplicates are allowed, and the
        // method returns 0.
        if (HexConfig.FORGE_DUPLICATE_RULE.get() == HexConfig.DuplicateRule.BEST_ONLY) {
            for (java.util.Iterator<ForgeEntry> it = forges.iterator(); it.hasNext(); ) {
                ForgeEntry f = it.next();
                if (!f.stat.equals(stat)) continue;
                // Example: already holding gold (tier 1) and drawing silver refunds the silver
                // value and stores nothing.
                if (f.tier >= tier) return refundForTier(tier); // 已有同及更优：抽到的价值回流
                // Example: replacing gold with prismatic refunds half the gold value using integer
                // division, so a gold refund of 25 returns 12. The new entry goes to the end of
                // the list.
                int refund = refundForTier(f.tier) / 2; // 升阶：被顶掉的一半价值回流
                it.remove();
                forges.add(new ForgeEntry(stat, level, tier));
                return refund;
            }
        }
        forges.add(new ForgeEntry(stat, level, tier));
        return 0;
    }

    /**
     * Removes every entry with this id, not just the first one.
     */
    public void removeHex(String id) { hexes.removeIf(e -> e.id.equals(id)); }

    /** 读取玩家当前各属性的最终值。 */
    public static Map<String, Double> computeAttrs(ServerPlayer player) {
        // Keys keep insertion order and use long names. The f_22282_ attribute appears here as
        // "attack_knockback", while STACK_ATTRS calls it "knockback".
        Map<String, Double> out = new LinkedHashMap<>();
        out.put("max_health", player.m_21051_(Attributes.f_22276_).m_22135_());
        out.put("armor", player.m_21051_(Attributes.f_22284_).m_22135_());
        out.put("tough", player.m_21051_(Attributes.f_22285_).m_22135_());
        out.put("attack_damage", player.m_21051_(Attributes.f_22281_).m_22135_());
        out.put("attack_speed", player.m_21051_(Attributes.f_22283_).m_22135_());
        out.put("movement_speed", player.m_21051_(Attributes.f_22279_).m_22135_());
        out.put("luck", player.m_21051_(Attributes.f_22286_).m_22135_());
        out.put("knockback_resistance", player.m_21051_(Attributes.f_22278_).m_22135_());
        out.put("attack_knockback", player.m_21051_(Attributes.f_22282_).m_22135_());
        return out;
    }

    public void applyModifiers(ServerPlayer player) { applyModifiers(player, player == null ? null : player.m_284548_()); }

    /**
     * Must run after any change to hexes, forges, equipment, stacks or held scion items, because
     * modifiers are rebuilt from this data and are not updated step by step.
     */
    public void applyModifiers(ServerPlayer player, net.minecraft.server.level.ServerLevel level) {
        // 清掉自身所有旧 modifier（按名称识别）
        for (Attribute a : USED_ATTRIBUTES) {
            AttributeInstance inst = player.m_21051_(a);
            if (inst == null) continue;
            List<java.util.UUID> toRemove = inst.m_22122_().stream()
                    .filter(m -> "cyvalix".equals(m.m_22214_()))
                    .map(AttributeModifier::m_22209_).toList();
            toRemove.forEach(inst::m_22120_);
        }

        // 海克斯/锻造/装备各自的效果倍率（加成部分各 ≤2.0）
        double hexPower = 1.0 + Math.min(HextechEvents.effect(this, "hex_power"), 2.0);
        double forgePower = 1.0 + Math.min(HextechEvents.effect(this, "forge_power"), 2.0);
        double equipPower = 1.0 + Math.min(HextechEvents.effect(this, "equip_power"), 2.0);
        // 永久叠层上限：配置 >0 时用配置值，否则按玩家与世界计算
        int cfgCap = HexConfig.PERMANENT_STACK_CAP.get();
        // A positive config value overrides the computed cap for every stack source below,
        // including scion items.
        int pCap = cfgCap > 0 ? cfgCap : HextechEvents.permanentStackCapFor(this, level);

        // One counter shared across all sources makes each modifier key, and so each derived UUID,
        // unique within a pass. Because keys depend on position, the same bonus may get a
        // different UUID after the lists change.
        int idx = 0;
        for (HexEntry e : hexes) {
            HextechDefinition def = HextechRegistry.get(e.id);
            if (def == null) continue;
            // 装备数联动：数值 × 等级 × 装备件数 × EQUIP_COUNT_MULT
            double ecAtk = HextechEvents.tokenValueOf(def, "equip_count_atk");
            double ecArmor = HextechEvents.tokenValueOf(def, "equip_count_armor");
            double ecHp = HextechEvents.tokenValueOf(def, "equip_count_hp");
            if (ecAtk > 0 || ecArmor > 0 || ecHp > 0) {
                int n = equipment.size();
                if (n > 0) {
                    double cm = HexConfig.EQUIP_COUNT_MULT.get();
                    // Example: equip_count_atk 2 on a level 2 hex with 3 items and a multiplier of
                    // 0.5 adds 2×2×3×0.5 = 6 attack. These bonuses are not scaled by hexPower.
                    double scale = e.level * n * cm;
                    if (ecAtk > 0) applyOne(player, Attributes.f_22281_, "hex:equip_count#atk" + (idx++), ecAtk * scale);
                    if (ecArmor > 0) applyOne(player, Attributes.f_22284_, "hex:equip_count#armor" + (idx++), ecArmor * scale);
                    if (ecHp > 0) applyOne(player, Attributes.f_22276_, "hex:equip_count#hp" + (idx++), ecHp * scale);
                }
            }
            // The converter hex still gets its equipment-count bonus above, but skips its own
            // mods, gains and stacks. Its attack bonus is added near the end, once armor is final.
            if (e.id.equals("hex_stat_converter")) continue; // 转换器由下方单独结算
            for (HextechDefinition.ModSpec mod : def.mods) {
                applyOne(player, mod.attr, "hex:" + e.id + "#" + (idx++),
                        mod.perLevel * e.level * hexPower);
            }
            // armor_gain / speed_gain 令牌：每级常驻加护甲/移速
            if (def.event != null) for (String tok : def.event.split(",")) {
                // Tokens are "name:value". ci ≤ 0 skips tokens with no colon or with an empty
                // name.
                int ci = tok.indexOf(':');
                if (ci <= 0) continue;
                String ck = tok.substring(0, ci);
                if (ck.equals("armor_gain") || ck.equals("speed_gain")) {
                    try {
                        // Example: "armor_gain:1.5" on a level 2 hex adds 3 armor, not scaled by
                        // hexPower. Non-positive or unparseable values are skipped.
                        double gv = Double.parseDouble(tok.substring(ci + 1));
                        if (gv <= 0) continue;
                        if (ck.equals("armor_gain"))
                            applyOne(player, Attributes.f_22284_, "hex:" + e.id + "#ag" + (idx++),
                                    gv * e.level);
                        else
                            applyOne(player, Attributes.f_22279_, "hex:" + e.id + "#sg" + (idx++),
                                    gv * e.level);
                    } catch (Exception ignored) {}
                }
            }
            // 叠层加成：stack_attr/_onhit 用命中层数，stack_attr_onhurt 用受击层数，均受 pCap 限制
            long cappedStacks = Math.min(e.stacks, pCap);
            long cappedHurtStacks = Math.min(e.hurtStacks, pCap);
            // A declared pool replaces the on-hit count only, and the hurt count still comes from
            // hurtStacks. The double value is truncated, so 7.8 with pCap 5 becomes 5.
            if (def.stack != null && def.stack.key != null) { // 声明了叠层池时改用池内层数
                StackEntry se = stacks.get(def.stack.key);
                if (se != null) cappedStacks = Math.min((long) se.value, pCap);
            }
            if (cappedStacks <= 0 && cappedHurtStacks <= 0) continue;
            if (def.event == null) continue;
            for (String tok : def.event.split(",")) {
                // A token must split into exactly three parts, such as "stack_attr:atk:0.02".
                // Anything else is skipped.
                String[] parts = tok.split(":");
                if (parts.length != 3) continue;
                if (tok.startsWith("stack_attr:") || tok.startsWith("stack_attr_onhit:")) {
                    Attribute a = STACK_ATTRS.get(parts[1]);
                    if (a == null || cappedStacks <= 0) continue;
                    try {
                        // Example: rate 0.02 × level 2 × 5 stacks × hexPower 1 gives 0.2, applied
                        // as MULTIPLY_BASE, which adds 20% of the attribute's base value.
                        double rate = Double.parseDouble(parts[2]);
                        applyOneMulti(player, a, "hex:" + e.id + "#stk" + (idx++),
                                rate * e.level * cappedStacks * hexPower);
                    } catch (Exception ignored) {}
                }
                else if (tok.startsWith("stack_attr_onhurt:")) {
                    Attribute a = STACK_ATTRS.get(parts[1]);
                    if (a == null || cappedHurtStacks <= 0) continue;
                    try {
                        // Same formula as the on-hit branch, but using the capped hurt count.
                        double rate = Double.parseDouble(parts[2]);
                        applyOneMulti(player, a, "hex:" + e.id + "#hrstk" + (idx++),
                                rate * e.level * cappedHurtStacks * hexPower);
                    } catch (Exception ignored) {}
                }
            }
        }
        for (ForgeEntry f : forges) {
            // 事件锻造效果不产生永久 modifier
            if (HextechRegistry.forgeEventKey(f.stat) != null) continue;
            HextechDefinition.ModSpec mod = HextechRegistry.forgeMod(f.stat);
            if (mod == null) continue;
            double tierMult = HextechRegistry.tierMult(f.tier);
            // 百分比锻造词条用乘法 modifier，其余用加法
            if (HextechRegistry.isPercentForgeStat(f.stat)) {
                applyOneMulti(player, mod.attr, "forge:" + f.stat + "#" + (idx++),
                        mod.perLevel * f.level * tierMult * forgePower);
            } else {
                applyOne(player, mod.attr, "forge:" + f.stat + "#" + (idx++),
                        mod.perLevel * f.level * tierMult * forgePower);
            }
        }
        for (EquipEntry eq : equipment) {
            HextechDefinition def = HextechRegistry.getEquip(eq.id);
            if (def == null) continue;
            for (HextechDefinition.ModSpec mod : def.mods) {
                // Equipment mods are scaled by equipPower instead of hexPower.
                applyOne(player, mod.attr, "equip:" + eq.id + "#" + (idx++),
                        mod.perLevel * eq.level * equipPower);
            }
            // 装备叠层：三类 stack_attr 令牌都按装备层数结算
            long cappedEqStacks = Math.min(eq.stacks, pCap);
            if (cappedEqStacks <= 0) continue;
            if (def.event == null) continue;
            for (String tok : def.event.split(",")) {
                String[] parts = tok.split(":");
                if (parts.length != 3) continue;
                // All three stack_attr token kinds use the same equipment stack count, unlike
                // hexes, which split hit and hurt counts.
                if (tok.startsWith("stack_attr:") || tok.startsWith("stack_attr_onhit:") || tok.startsWith("stack_attr_onhurt:")) {
                    Attribute a = STACK_ATTRS.get(parts[1]);
                    if (a == null) continue;
                    try {
                        double rate = Double.parseDouble(parts[2]);
                        applyOneMulti(player, a, "equipstk:" + eq.id + "#" + idx++,
                                rate * eq.level * cappedEqStacks * equipPower);
                    } catch (Exception ignored) {}
                }
            }
        }
        // Runs after all other armor sources and before the converter, so the converter's armor
        // reading includes scion armor.
        applyForgeScion(player, pCap);
        // 转换器：护甲 × stat_converter 计入攻击
        for (HexEntry e : hexes) {
            if (!"hex_stat_converter".equals(e.id)) continue;
            double conv = HextechEvents.effect(this, "stat_converter");
            if (conv > 0) {
                // Read after the armor modifiers above but before the display cap. Example: 20
                // armor with conv 0.1 adds 2 attack.
                double armor = player.m_21230_(); // 当前护甲值（含已施加的 modifier）
                applyOne(player, Attributes.f_22281_, "hex:stat_converter#atk" + (idx++), armor * conv);
            }
            break;
        }
        // 生命/护甲/韧性的显示上限
        int cap = HexConfig.ATTR_DISPLAY_CAP.get();
        // Runs last so it sees totals that include every modifier added above. A cap ≤ 0 turns
        // capping off.
        if (cap > 0) {
            capDisplay(player, Attributes.f_22276_, cap, "hex:cap#hp");
            capDisplay(player, Attributes.f_22284_, cap, "hex:cap#armor");
            capDisplay(player, Attributes.f_22285_, cap, "hex:cap#tough");
        }
        player.m_6210_();
    }

    // 展示上限：属性总值超 cap 则加负加法扣到 cap
    private void capDisplay(ServerPlayer player, Attribute attr, double cap, String key) {
        // Because of the cleanup at the start of applyModifiers, the value read here does not
        // include an older cap modifier.
        AttributeInstance inst = player.m_21051_(attr);
        if (inst == null) return;
        double v = inst.m_22135_();
        // Example: health totalling 130 with a cap of 100 gets an ADDITION modifier of −30. Values
        // at or below the cap get no modifier.
        if (v > cap) {
            java.util.UUID uuid = java.util.UUID.nameUUIDFromBytes(("cyvalix:" + key).getBytes(StandardCharsets.UTF_8));
            if (inst.m_22111_(uuid) != null) inst.m_22120_(uuid);
            inst.m_22125_(new AttributeModifier(uuid, "cyvalix", -(v - cap), AttributeModifier.Operation.ADDITION));
        }
    }

    // 四个护甲槽与主副手上的锻造传承加成
    private void applyForgeScion(ServerPlayer player, int pCap) {
        // The four armor slots add armor and the two hand slots add attack. Each slot has a fixed
        // key, so each slot contributes at most one modifier per pass.
        applyScionOne(player, player.m_150109_().f_35975_.get(0), true, Attributes.f_22284_, "scion:armor0", pCap);
        applyScionOne(player, player.m_150109_().f_35975_.get(1), true, Attributes.f_22284_, "scion:armor1", pCap);
        applyScionOne(player, player.m_150109_().f_35975_.get(2), true, Attributes.f_22284_, "scion:armor2", pCap);
        applyScionOne(player, player.m_150109_().f_35975_.get(3), true, Attributes.f_22284_, "scion:armor3", pCap);
        applyScionOne(player, player.m_21205_(), false, Attributes.f_22281_, "scion:main", pCap);
        applyScionOne(player, player.m_21206_(), false, Attributes.f_22281_, "scion:off", pCap);
    }

    // 单槽结算：物品 kind 须与槽位类型（护甲槽 / 手持）一致，加成 = 每层值 × min(层数, pCap)
    private void applyScionOne(ServerPlayer player, ItemStack st, boolean armorSlot, Attribute attr, String key, int pCap) {
        // Items without a tag are skipped before any tag is read.
        if (st == null || st.m_41619_() || !st.m_41782_()) return;
        CompoundTag h = st.m_41783_().m_128469_("cyvalix");
        if (!h.m_128441_("forge_scion")) return;
        String kind = h.m_128461_("forge_scion_kind");
        // An armor slot needs kind "armor". A hand slot needs any other kind, including an empty
        // or missing one.
        if (armorSlot != "armor".equals(kind)) return;
        int n = h.m_128451_("forge_scion");
        double per = h.m_128459_("forge_scion_per");
        if (n <= 0 || per <= 0) return;
        // Example: 12 stored layers at 0.5 each with pCap 10 gives 10 × 0.5 = 5.
        int capped = Math.min(n, pCap);
        if (capped <= 0) return;
        applyOne(player, attr, key, per * capped);
    }

    // 底层：在 player 该属性上添加一条带自定义 amount 的 modifier（modifier key 用于删除重加）
    private void applyOne(ServerPlayer player, Attribute attr, String key, double amount) {
        AttributeInstance inst = player.m_21051_(attr);
        if (inst == null) return;
        amount = sanitize(amount);
        // The name-based UUID is built from "cyvalix:" + key, so the same key always gives the
        // same UUID. The lookup and removal before adding stops a second modifier with the same
        // UUID from being added on top of the first.
        java.util.UUID uuid = java.util.UUID.nameUUIDFromBytes(("cyvalix:" + key).getBytes(StandardCharsets.UTF_8));
        if (inst.m_22111_(uuid) != null) inst.m_22120_(uuid);
        // The name "cyvalix" is what the cleanup loop in applyModifiers matches on, so every
        // modifier must be added through this path or applyOneMulti.
        inst.m_22125_(new AttributeModifier(uuid, "cyvalix", amount, AttributeModifier.Operation.ADDITION));
    }

    // 数值守护：NaN/无穷归 0，其余钳在 ±1e6
    private static double sanitize(double v) {
        // Stops bad token values or runaway stack counts from reaching the attribute. Example: 2e6
        // becomes 1e6, and −3e6 becomes −1e6.
        if (Double.isNaN(v) || Double.isInfinite(v)) return 0.0;
        double lim = 1E06;
        if (v > lim) return lim;
        if (v < -lim) return -lim;
        return v;
    }

    // 乘法版：以 MULTIPLY_BASE 施加
    private void applyOneMulti(ServerPlayer player, Attribute attr, String key, double amount) {
        // Identical to applyOne except for the operation, so both kinds share one key space and
        // UUID scheme.
        AttributeInstance inst = player.m_21051_(attr);
        if (inst == null) return;
        amount = sanitize(amount);
        java.util.UUID uuid = java.util.UUID.nameUUIDFromBytes(("cyvalix:" + key).getBytes(StandardCharsets.UTF_8));
        if (inst.m_22111_(uuid) != null) inst.m_22120_(uuid);
        inst.m_22125_(new AttributeModifier(uuid, "cyvalix", amount, AttributeModifier.Operation.MULTIPLY_BASE));
    }

    public CompoundTag serializeNBT() {
        // pendingRoll, worldDrawOptions and each pool's idle count are not written, so they reset
        // on load.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("coins", coins);
        tag.m_128405_("forgesUsed", forgesUsed);
        tag.m_128405_("pityGold", pityGold);
        tag.m_128405_("pityPrismatic", pityPrismatic);
        tag.m_128405_("slotBoost", slotBoost);
        tag.m_128405_("drawCount", drawCount);
        tag.m_128405_("drawToEnemy", drawToEnemy);
        tag.m_128405_("forgeToEnemy", forgeToEnemy);
        net.minecraft.nbt.ListTag enemyHexList = new net.minecraft.nbt.ListTag();
        for (String s : enemyHexes) enemyHexList.add(net.minecraft.nbt.StringTag.m_129297_(s));
        tag.m_128365_("enemyHexes", enemyHexList);
        net.minecraft.nbt.ListTag enemyForgeList = new net.minecraft.nbt.ListTag();
        for (String s : enemyForges) enemyForgeList.add(net.minecraft.nbt.StringTag.m_129297_(s));
        tag.m_128365_("enemyForges", enemyForgeList);

        net.minecraft.nbt.ListTag hexList = new net.minecraft.nbt.ListTag();
        for (HexEntry e : hexes) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", e.id);
            t.m_128405_("level", e.level);
            t.m_128405_("stacks", e.stacks);
            t.m_128405_("hurtStacks", e.hurtStacks);
            hexList.add(t);
        }
        tag.m_128365_("hexes", hexList);

        net.minecraft.nbt.ListTag forgeList = new net.minecraft.nbt.ListTag();
        for (ForgeEntry f : forges) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("stat", f.stat);
            t.m_128405_("level", f.level);
            t.m_128405_("stacks", f.stacks);
            t.m_128405_("tier", f.tier);
            forgeList.add(t);
        }
        tag.m_128365_("forges", forgeList);
        net.minecraft.nbt.ListTag equipList = new net.minecraft.nbt.ListTag();
        for (EquipEntry eq : equipment) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", eq.id);
            t.m_128405_("level", eq.level);
            t.m_128405_("stacks", eq.stacks);
            equipList.add(t);
        }
        tag.m_128365_("equipment", equipList);
        net.minecraft.nbt.ListTag stackList = new net.minecraft.nbt.ListTag();
        for (StackEntry s : stacks.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("key", s.key);
            t.m_128347_("value", s.value);
            t.m_128347_("cap", s.cap);
            t.m_128379_("combat", s.combat);
            t.m_128405_("decayDelay", s.decayDelay);
            t.m_128347_("decayRate", s.decayRate);
            // Only a positive timer is written. A missing "timed" reads back as 0, which marks the
            // pool permanent.
            if (s.timedTicks > 0) t.m_128405_("timed", s.timedTicks);
            stackList.add(t);
        }
        tag.m_128365_("stacks", stackList);
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        // Missing keys read back as 0, "" or false through the CompoundTag getters. Counters are
        // not clamped here, unlike in the setters.
        coins = tag.m_128451_("coins");
        forgesUsed = tag.m_128451_("forgesUsed");
        pityGold = tag.m_128451_("pityGold");
        pityPrismatic = tag.m_128451_("pityPrismatic");
        slotBoost = tag.m_128451_("slotBoost");
        drawCount = tag.m_128451_("drawCount");
        drawToEnemy = tag.m_128451_("drawToEnemy");
        forgeToEnemy = tag.m_128451_("forgeToEnemy");
        enemyHexes.clear();
        // Type 8 selects NBT string entries; the lists below use type 10 for compound entries,
        // which is why they can be cast to CompoundTag.
        for (net.minecraft.nbt.Tag t : tag.m_128437_("enemyHexes", 8)) enemyHexes.add(t.m_7916_());
        enemyForges.clear();
        for (net.minecraft.nbt.Tag t : tag.m_128437_("enemyForges", 8)) enemyForges.add(t.m_7916_());
        hexes.clear();
        // Entries whose hex, forge stat or equipment no longer resolves are skipped and counted,
        // and one log line reports the totals.
        int dropHex = 0, dropForge = 0, dropEquip = 0; // 已删除内容：丢弃并计数
        for (net.minecraft.nbt.Tag t : tag.m_128437_("hexes", 10)) {
            CompoundTag c = (CompoundTag) t;
            String hid = c.m_128461_("id");
            HextechDefinition def = HextechRegistry.get(hid);
            if (def == null) { dropHex++; continue; } // 已移除的海克斯
            HexEntry e = new HexEntry(hid, c.m_128451_("level"));
            e.stacks = c.m_128451_("stacks");
            e.hurtStacks = c.m_128451_("hurtStacks");
            // Hit stacks are kept only for selfStack hexes, while hurt stacks are always kept.
            if (!def.selfStack) e.stacks = 0; // 非自叠层海克斯不保留 stacks
            hexes.add(e);
        }
        forges.clear();
        for (net.minecraft.nbt.Tag t : tag.m_128437_("forges", 10)) {
            CompoundTag c = (CompoundTag) t;
            String stat = c.m_128461_("stat");
            if (!HextechRegistry.forgeStatsAll().contains(stat)) { dropForge++; continue; } // 失效锻造
            ForgeEntry f = new ForgeEntry(stat, c.m_128451_("level"));
            f.stacks = c.m_128451_("stacks");
            // The tier is restored as stored, with none of the range coercion addForge applies.
            f.tier = c.m_128451_("tier");
            forges.add(f);
        }
        equipment.clear();
        // The MAX_EQUIP limit is not applied here, so loaded data decides how many items there
        // are.
        for (net.minecraft.nbt.Tag t : tag.m_128437_("equipment", 10)) {
            CompoundTag c = (CompoundTag) t;
            String eid = c.m_128461_("id");
            if (HextechRegistry.getEquip(eid) == null) { dropEquip++; continue; } // 失效装备
            EquipEntry eq = new EquipEntry(eid, c.m_128451_("level"));
            eq.stacks = c.m_128451_("stacks");
            equipment.add(eq);
        }
        if (dropHex + dropForge + dropEquip > 0)
            Cyvalix.LOGGER.info("[Cyvalix] 存档消毒：清理已删除内容 海克斯={} 锻造={} 装备={}", dropHex, dropForge, dropEquip);
        stacks.clear();
        for (net.minecraft.nbt.Tag t : tag.m_128437_("stacks", 10)) {
            CompoundTag c = (CompoundTag) t;
            // A bad entry is skipped instead of aborting the load, so the pools that follow still
            // load.
            try {
                StackEntry s = new StackEntry(c.m_128461_("key"), c.m_128459_("cap"),
                        c.m_128471_("combat"), c.m_128451_("decayDelay"), c.m_128459_("decayRate"),
                        c.m_128451_("timed"));
                s.value = c.m_128459_("value");
                stacks.put(s.key, s);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Applies the same filtering as deserializeNBT but writes no log line. Transient fields are
     * not copied.
     */
    public void copyFrom(PlayerData old) {
        coins = old.coins;
        forgesUsed = old.forgesUsed;
        pityGold = old.pityGold;
        pityPrismatic = old.pityPrismatic;
        slotBoost = old.slotBoost;
        drawCount = old.drawCount;
        drawToEnemy = old.drawToEnemy;
        forgeToEnemy = old.forgeToEnemy;
        enemyHexes.clear();
        enemyHexes.addAll(old.enemyHexes);
        enemyForges.clear();
        enemyForges.addAll(old.enemyForges);
        hexes.clear();
        for (HexEntry e : old.hexes) {
            HextechDefinition def = HextechRegistry.get(e.id);
            if (def == null) continue;
            HexEntry ne = new HexEntry(e.id, e.level);
            // Hit stacks are kept only for selfStack hexes, matching the load rule.
            ne.stacks = def.selfStack ? e.stacks : 0; // 非自叠层不保留 stacks（同 deserializeNBT）
            ne.hurtStacks = e.hurtStacks;
            hexes.add(ne);
        }
        forges.clear();
        for (ForgeEntry f : old.forges) {
            if (!HextechRegistry.forgeStatsAll().contains(f.stat)) continue; // 失效锻造不复制
            ForgeEntry nf = new ForgeEntry(f.stat, f.level);
            nf.stacks = f.stacks;
            nf.tier = f.tier;
            forges.add(nf);
        }
        equipment.clear();
        for (EquipEntry eq : old.equipment) {
            if (HextechRegistry.getEquip(eq.id) == null) continue; // 失效装备不复制
            EquipEntry ne = new EquipEntry(eq.id, eq.level);
            ne.stacks = eq.stacks;
            equipment.add(ne);
        }
        stacks.clear();
        for (StackEntry s : old.stacks.values()) {
            // The anonymous subclass's initializer copies value and idle into the new entry.
            // Unlike a save and load round trip, this preserves idle.
            stacks.put(s.key, new StackEntry(s.key, s.cap, s.combat, s.decayDelay, s.decayRate, s.timedTicks) {{
                value = s.value; idle = s.idle;
            }});
        }
    }

    /** 限时叠层倒计时，到期移除；timedTicks≤0 为永久，跳过。 */
    public void tickTimedStacks() {
        // removeIf on the values view removes the expired entries from the map itself.
        stacks.values().removeIf(s -> {
            if (s.timedTicks <= 0) return false;
            // Each call subtracts 20. Example: a 600-tick pool expires on the 30th call.
            s.timedTicks -= 20; // 每次扣 20 tick
            return s.timedTicks <= 0;
        });
    }

    /** 限时叠层基础时长（tick）：默认 600，shortMult<0 时按比例缩短。 */
    public int timedBaseTicks(double shortMult) {
        int base = 600;
        // Example: shortMult −0.25 gives 450, and zero or any positive value keeps 600.
        if (shortMult < 0) base = (int) (base * (1.0 + shortMult));
        // Example: shortMult −0.95 gives 30, raised to 40. A value ≤ −1 would give 0 or less,
        // which also becomes 40.
        return Math.max(40, base); // 最短 40 tick
    }
}
