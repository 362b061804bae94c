package com.cyvalix.event;
import com.cyvalix.capability.ModCapabilities;
import com.cyvalix.capability.PlayerData;
import com.cyvalix.config.HexConfig;
import com.cyvalix.hextech.ComboRegistry;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.link.StorageLink;
import com.cyvalix.network.Packets;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class HextechEvents {

    /** Multiplier for the hex stack cap; unlimited once the stack-source tier exceeds the combo's tiers. */
    public static double stackCapMultiplier(PlayerData d, ServerLevel w) {
        // A missing player or level gives the neutral multiplier.
        if (d == null || w == null) return 1.0;
        int sst = stackSourceTierOf(d);
        if (sst >= ComboRegistry.STACK_SOURCE.tierCounts().length) return Double.MAX_VALUE;
        // Tier 0 and tier 1 map to 1.0 and 2.0, and tier 3 maps to 4.0. Example: stack_cap 0.5,
        // world bonus 0.1, three stack hexes, tier 2 gives (1.6) * 1.2 * 3 = 5.76.
        double tierMult = sst >= 1 ? (sst + 1.0) : 1.0;

        double whCapBonus = WorldHexEvents.combatStackCapBonus(w);

        double comboCap = 1.0;
        int n = countStackHexes(d);
        // Bands are 1.0 below two stack hexes, 1.2 for two or three, and 1.4 from four up.
        if (n >= 4) comboCap = 1.4;
        else if (n >= 2) comboCap = 1.2;

        return (1.0 + effect(d, "stack_cap") + whCapBonus) * comboCap * tierMult;
    }

    /** 指定属性的锻造等级总和。 */
    public static double forgeLevel(PlayerData d, String stat) {
        if (d == null) return 0;
        double v = 0;
        for (com.cyvalix.capability.PlayerData.ForgeEntry f : d.getForges())
            if (f.stat.equals(stat)) v += f.level;
        return v;
    }
    public static double forgeTierMult(com.cyvalix.capability.PlayerData.ForgeEntry f) {
        // A missing entry scales by the neutral 1.0.
        if (f == null) return 1.0;
        return com.cyvalix.hextech.HextechRegistry.tierMult(f.tier);
    }
    /**
     * 锻造按档位缩放: 每条锻造的等级乘上它自己的档位倍率再累加。
     * 没有匹配的锻造 → 返回 0。
     */
    public static double forgeLevelMult(PlayerData d, String stat) {
        if (d == null) return 0;
        double v = 0;
        for (com.cyvalix.capability.PlayerData.ForgeEntry f : d.getForges())
            if (f.stat.equals(stat)) v += f.level * forgeTierMult(f);
        return v;
    }

    /**
     * 合成复构: 玩家合成出物品时, 有 CRAFT_BONUS_CHANCE 概率额外得 CRAFT_BONUS_COUNT 份
     * (与合成产物同种, 受堆叠上限钳制); 存不下的部分掉在脚下。
     */
    @SubscribeEvent
    public static void onCraftBonus(PlayerEvent.ItemCraftedEvent event) {
        if (!HexConfig.CRAFT_BONUS_ENABLED.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;
        ItemStack result = event.getCrafting();
        if (result.m_41619_() || !result.m_41753_() || result.m_41782_()) return; // 只复构可堆叠且无 NBT 的物品
        double chance = HexConfig.CRAFT_BONUS_CHANCE.get();
        if (chance <= 0.0 || sp.m_217043_().m_188501_() >= (float) chance) return;
        // The bonus never exceeds one stack. Example: count 5 with a stack limit of 16 gives 5,
        // and count 20 gives 16.
        int count = Math.min(HexConfig.CRAFT_BONUS_COUNT.get(), result.m_41741_());
        ItemStack bonus = result.m_41777_();
        bonus.m_41764_(count);
        Component bonusName = bonus.m_41786_();
        ItemStack bonusRemain = StorageLink.insert(sp, bonus);
        if (!bonusRemain.m_41619_()) sp.m_36176_(bonusRemain, false);
        // The reported count includes any part dropped at the player's feet.
        Packets.S2CTipMessage.sendTo(sp, Component.m_237110_(
                "message.cyvalix.craft_bonus", bonusName, count), 0);
    }

    @SubscribeEvent
    public static void onCraftEquipStack(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;
        ItemStack result = event.getCrafting();
        if (result.m_41619_()) return;
        boolean weapon = isWeaponOrTool(result.m_41720_());
        boolean guard = result.m_41720_() instanceof ArmorItem;
        if (!weapon && !guard) return;
        PlayerData d = ModCapabilities.get(sp);
        if (d == null) return;
        boolean grew = false;
        for (PlayerData.HexEntry e : d.getHexes()) {
            HextechDefinition def = HextechRegistry.get(e.id);
            double per = scionPer(def, "forge_scion");
            if (per <= 0) continue;
            // Every hex with a positive forge_scion value gains one stack per craft, unlike
            // scionStackUp, which stacks only the first match.
            e.stacks = safeStackAdd(e.stacks, 1);
            grew = true;
            // 给这件刚合成的装备盖上「已铭刻」
            writeScionTag(result, new ScionHit(e.id, per, e.stacks), guard);
            Packets.S2CTipMessage.sendTo(sp, Component.m_237110_("message.cyvalix.forge_scion_craft", Component.m_237115_("cyvalix.hextech." + e.id + ".name"), e.stacks), 0);
        }
        // Modifiers are reapplied once after the loop and only if some hex grew.
        if (grew) d.applyModifiers(sp);
    }

    // ===== 锻造符缀 (forge_scion / forge_scion_anvil / forge_scion_grind) =====
    // 事件串里的 token 形如 key:N, N 为每层数值; 每次触发 stacks+1

    /** 解析事件串中 key:N 的 N; 未定义、无此 token 或无法解析 → 0。 */
    public static double scionPer(HextechDefinition def, String key) {
        if (def == null || def.event == null) return 0.0;
        String prefix = key + ":";
        for (String token : eventTokens(def.event)) {
            if (token.startsWith(prefix)) {
                try {
                    // The colon is part of the prefix, so "forge_scion:" never matches a
                    // "forge_scion_anvil:N" or "forge_scion_grind:N" token; the first token that
                    // parses wins, and unparsable ones are skipped.
                    return Double.parseDouble(token.substring(prefix.length()).trim());
                } catch (Exception e) {
                    // 数值无法解析: 继续找下一个 token
                }
            }
        }
        // Callers treat zero or a negative value as "no such key".
        return 0.0;
    }

    public static boolean hasScionKey(HextechDefinition def) {
        return scionPer(def, "forge_scion") > 0.0 || scionPer(def, "forge_scion_anvil") > 0.0
                || scionPer(def, "forge_scion_grind") > 0.0;
    }

    /** 一次符触发的结果: 来源符 id、每层数值与当前层数。 */
    public static final class ScionHit {
        public final String id;
        public final double per;
        public final int stacks;
        public ScionHit(String id, double per, int stacks) { this.id = id; this.per = per; this.stacks = stacks; }
    }

    /** 一次记录 = parse 符 + 叠层, per>0 才返回, 调用方无需自己判零。 */
    public static ScionHit scionStackUp(PlayerData d, String key) {
        if (d == null) return null;
        // Only the first hex in list order whose key value is positive gains a stack; null when
        // none has one.
        for (PlayerData.HexEntry e : d.getHexes()) {
            double per = scionPer(HextechRegistry.get(e.id), key);
            if (per <= 0) continue;
            e.stacks = safeStackAdd(e.stacks, 1);
            return new ScionHit(e.id, per, e.stacks);
        }
        return null;
    }

    /** 现值读 (不叠层)。 */
    public static ScionHit scionCurrent(PlayerData d, String key) {
        if (d == null) return null;
        for (PlayerData.HexEntry e : d.getHexes()) {
            double per = scionPer(HextechRegistry.get(e.id), key);
            if (per > 0) return new ScionHit(e.id, per, e.stacks);
        }
        return null;
    }

    /** 把"已铭刻"签章写进武器/护甲 NBT, 供 ItemTooltipEvent 渲染。 */
    public static void writeScionTag(ItemStack st, ScionHit hit, boolean armorKind) {
        if (st == null || st.m_41619_() || hit == null) return;
        CompoundTag tag = st.m_41784_();
        // The existing sub-tag is reused so other keys under "cyvalix" survive; the put below is
        // still needed when the sub-tag was newly created.
        CompoundTag sub = tag.m_128441_("cyvalix")
                ? tag.m_128469_("cyvalix") : new CompoundTag();
        sub.m_128405_("forge_scion", hit.stacks);
        sub.m_128347_("forge_scion_per", hit.per);
        sub.m_128359_("forge_scion_kind", armorKind ? "armor" : "attack");
        sub.m_128359_("forge_scion_src", hit.id);
        tag.m_128365_("cyvalix", sub);
    }

    /** 装备变化时重新应用属性修饰。 */
    @SubscribeEvent
    public static void onEquipChanged(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerData d = ModCapabilities.get(sp);
        if (d != null) d.applyModifiers(sp);
    }

    /** tooltip 显示"已铭刻" — pull 当前 NBT 签章以渲染。 */
    @SubscribeEvent
    public static void onScionTooltip(ItemTooltipEvent event) {
        ItemStack st = event.getItemStack();
        if (st == null || st.m_41619_() || !st.m_41782_()) return;
        CompoundTag h = st.m_41783_().m_128469_("cyvalix");
        int n = h.m_128451_("forge_scion");
        double per = h.m_128459_("forge_scion_per");
        // Nothing is shown unless both the stack count and the per-stack value are positive.
        if (n <= 0 || per <= 0) return;
        boolean armor = "armor".equals(h.m_128461_("forge_scion_kind"));
        // An item tagged without a source id is credited to hex_forge_master.
        String srcId = h.m_128441_("forge_scion_src") ? h.m_128461_("forge_scion_src") : "hex_forge_master";
        event.getToolTip().add(Component.m_237110_(
                armor ? "tooltip.cyvalix.forge_scion_armor" : "tooltip.cyvalix.forge_scion_attack",
                Component.m_237115_("cyvalix.hextech." + srcId + ".name"),
                String.format("%.1f", per * n), String.valueOf(n))
                .m_130940_(ChatFormatting.AQUA));
    }

    public static boolean isWeaponOrTool(Item item) {
        return item instanceof SwordItem || item instanceof DiggerItem
                || item instanceof TridentItem || item instanceof BowItem
                || item instanceof CrossbowItem || item instanceof ShieldItem;
    }
}
