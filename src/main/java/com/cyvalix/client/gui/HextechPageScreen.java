/*
 * Client-side screen that shows the player's synced hextech state from ClientDataStore in six
 * tabs, and turns button presses into C2S packets sent through PacketHandler.CHANNEL for draws,
 * forge and equipment purchases, sells and coin exchanges. m_7856_ adds the nav column, a back
 * button and the current tab's buttons. renderScaled paints the panel, particles and widgets, runs
 * the tab's render method and draws whatever tooltip that method left in hoverTip. renderOverview
 * also rebuilds the click hitboxes that m_6375_ reads, and m_6050_ clamps each tab's scroll offset
 * against max* helpers that repeat the render layout. Combo, hidden-effect and filtered-hex lists
 * are cached and invalidated by data version, size signature or age.
 */
package com.cyvalix.client.gui;

import com.cyvalix.capability.PlayerData;
import com.cyvalix.client.ClientDataStore;
import com.cyvalix.config.HexConfig;
import com.cyvalix.event.HextechEvents;
import com.cyvalix.hextech.ComboRegistry;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.hextech.StackTagKeys;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.fml.ModList;

/** Hextech page: overview/hexes/bonds/forge/equip/recharge tabs on a glass panel. */
public class HextechPageScreen extends HexScaledScreen {

    // 304×300 panel (portrait)
    private static final int W = 304, H = 300;
    /**
     * NAV_W is the nav column width, and cx() puts the content area NAV_W + 12 px right of the
     * panel edge. ROW_H is the row pitch of the overview's attribute grid. boxHeight,
     * maxBondScroll and renderBonds use the literal 14, so they must change together with ROW_H.
     * HEX_ROW_H is the hex list pitch and also the row height that hoverColumn tests against.
     */
    private static final int NAV_W = 54, ROW_H = 14, HEX_ROW_H = 13;
    /**
     * Indexed by forge tier 0..2; it builds both the buy-button label keys and the ForgeGroup tier
     * keys, so the order must match the tier numbers stored in ForgeEntry.tier.
     */
    private static final String[] TIER_KEYS = {"basic", "gold", "prismatic"};
    /**
     * renderOverview draws the first ATTR_KEYS.length - MINOR_KEYS.length entries (9 - 3 = 6) as
     * main rows and then walks MINOR_KEYS on its own, so the minor keys must stay as the tail of
     * this array.
     */
    private static final String[] ATTR_KEYS = {"max_health", "armor", "tough",
            "attack_damage", "attack_speed", "movement_speed",
            "luck", "knockback_resistance", "attack_knockback"};
    /**
     * These rows sit under a clickable title and are hidden as one block when minorCollapsed is
     * set; boxHeight adds (3 + 1) / 2 = 2 rows for them while expanded.
     */
    private static final String[] MINOR_KEYS = {"luck", "knockback_resistance", "attack_knockback"};

    /**
     * Each triple is {key looked up in HextechEvents.effectBatch, suffix of the cyvalix.effect.*
     * label and hint keys, "1" to show the value as a percent}. Order here is the order of hidden
     * rows on the overview.
     */
    private static final String[][] EFFECT_KEYS = {
            {"crit", "crit", "1"}, {"melee_power", "melee_power", "1"},
            {"ranged_power", "ranged_power", "1"}, {"lifesteal", "lifesteal", "1"},
            {"thorns", "thorns", "0"}, {"jump", "jump", "0"},
            {"dig_speed", "dig_speed", "0"}, {"regen", "regen", "0"},
            {"kill_heal", "kill_heal", "0"}, {"coin_bonus", "coin_bonus", "1"},
            {"xp_bonus", "xp_bonus", "1"}, {"low_hp_power", "low_hp_power", "1"},
            {"full_hp_crit", "full_hp_crit", "1"}, {"night_power", "night_power", "1"},
            {"kill_streak", "kill_streak", "1"}, {"last_stand", "last_stand", "1"},
            {"stack_growth", "stack_growth", "1"}, {"stack_chance", "stack_chance", "1"},
            {"echo", "echo", "1"}, {"execute", "execute", "1"},
            {"splash", "splash", "1"}, {"counter", "counter", "1"},
            {"shield_low", "shield_low", "0"}, {"rampage", "rampage", "1"},
            {"mobi_power", "mobi_power", "1"}, {"overshield", "overshield", "1"},
            {"surge", "surge", "1"}, {"arcane_shield", "arcane_shield", "1"},
            {"bounty", "bounty", "0"}, {"fire_chain", "fire_chain", "0"},
            {"vamp_rage", "vamp_rage", "1"}, {"twin_shot", "twin_shot", "1"},
            {"boss_power", "boss_power", "1"}, {"frost_bite", "frost_bite", "1"},
            {"death_defy", "death_defy", "1"}, {"firework", "firework", "0"},
            {"xp_drop", "xp_drop", "0"}, {"gold_punch", "gold_punch", "0"},
            {"relic_drop", "relic_drop", "1"}, {"equip_power", "equip_power", "1"},
            {"equip_count_atk", "equip_count_atk", "0"},
            {"equip_count_armor", "equip_count_armor", "0"},
            {"equip_count_hp", "equip_count_hp", "0"},
            {"slot_boost", "slot_boost", "0"},
            {"spell_mana_max", "spell_mana_max", "1"},
            {"tf_snow_queen_damage", "tf_snow_queen_damage", "1"},
            {"stand_power", "stand_power", "0"},
    };

    /**
     * Same triple layout as EFFECT_KEYS; collectHiddenRows adds these keys and rows only when
     * ModList reports "tacz" as loaded.
     */
    private static final String[][] TACZ_KEYS = {
            {"tacz_power", "tacz_power", "1"}, {"tacz_crit", "tacz_crit", "1"},
            {"tacz_close_power", "tacz_close_power", "1"},
            {"tacz_far_power", "tacz_far_power", "1"},
            {"tacz_heal", "tacz_heal", "0"},
    };

    /**
     * The array position is the tab index; it must match the TAB_* constants, the if/else chains
     * in m_7856_ and renderScaled, and the six-slot navY array.
     */
    private static final String[] TABS = {"overview", "hexes", "bonds", "forge", "equip", "recharge"};
    /**
     * Public so that callers can pass a tab to setInitialTab and compare it with currentTab().
     */
    public static final int TAB_OVERVIEW = 0, TAB_HEXES = 1, TAB_BONDS = 2, TAB_FORGE = 3, TAB_EQUIP = 4, TAB_RECHARGE = 5;
    private static final int ACCENT = 0xFF4FD8FF;
    private static final int ACCENT_VIOLET = 0xFF7A6BFF;
    /**
     * renderBonds indexes this directly with BondRow.group, so any bond group must be in the range
     * 0..5.
     */
    private static final int[] GROUP_COLORS = {
            0xFF4FD8FF, 0xFFFFD700, 0xFFC77DFF, 0xFF8AB4FF, 0xFFFF9FE0, 0xFF7AFFB2};

    /**
     * Read by m_7856_ when the buttons are built; setting it directly changes which buttons exist
     * only after the next rebuild.
     */
    private int tab;
    /**
     * Pixel offset of the hex list, clamped to 0..maxHexScroll() in m_6050_ and reset to 0 when
     * the category changes.
     */
    private int hexScroll;
    /**
     * Pixel offset of the whole overview stack. m_6050_ and scrollToBox both clamp it to
     * maxAttrScroll().
     */
    private int attrScroll;   // 概览页面板可整体滚动
    /**
     * Pixel offset of the forge group list, clamped to maxForgeScroll().
     */
    private int forgeScroll;
    /**
     * Switches the equip tab between owned slots with sell buttons and the full gallery; m_7856_
     * reads it to decide whether to add the sell buttons.
     */
    private boolean equipGallery;
    /**
     * Gallery pixel offset; m_6050_ changes it only while equipGallery is true.
     */
    private int galleryScroll;
    /**
     * Mouse position in scaled GUI space, copied from renderScaled's arguments before the tab
     * render runs, so every hover test uses the same frame's coordinates.
     */
    private int hoverX, hoverY;   // 由 render 写入供 tooltip 判定
    /**
     * Entries are Components or HexFonts.ColLine rows. renderScaled resets this to null each
     * frame, and if several hover tests match, the last one to write wins.
     */
    private List<Object> hoverTip = null;
    /**
     * Vertical band where hoverColumn accepts hovers. renderScaled overwrites these with cy()+60
     * and cy()+H-34 before any tab render runs, so the unbounded defaults never reach hoverColumn.
     */
    private int hoverClipTop = Integer.MIN_VALUE, hoverClipBottom = Integer.MAX_VALUE;
    // ---- hex category filter (Self tab) ----
    private int hexCat = 0; // 0全部 1战斗 2生存 3成长 4经济 5枪械 6附魔 7挖掘 8趣味
    // ---- hex filter cache: 避免每帧重建 visibleHexes() 与重扫 totalHexCount() ----
    private int cachedVisCat = -1, cachedVisVersion = -1;
    /**
     * Valid only while cachedVisCat equals hexCat and cachedVisVersion equals
     * ClientDataStore.dataVersion; category 0 skips this cache entirely.
     */
    private List<PlayerData.HexEntry> cachedVisible = null;
    /**
     * Besides category and dataVersion, this count is keyed by the size of hexRegistryCache, so
     * growth of the registry invalidates it even when dataVersion stays the same.
     */
    private int cachedTotalCat = -1, cachedTotalVersion = -1, cachedTotalRegSize = -1, cachedTotal = 0;
    /**
     * The index here is the value hexCategoryOf returns, and the name forms the cyvalix.gui.cat.*
     * button label; index 0 means no filter.
     */
    private static final String[] HEX_CATS = {"all", "combat", "survive", "growth", "economy", "gun", "enchant", "mining", "fun"};
    private static final int[] HEX_CAT_COLORS = {
            0xFF4FD8FF, 0xFFFF6B6B, 0xFF55FF88, 0xFFFFD700, 0xFF8AB4FF, 0xFFC77DFF, 0xFF6BE4FF, 0xFFFFC94A, 0xFFFF9FE0};
    private int[] navY = new int[6];
    private int bondScroll;       // 羁绊页滚动
    /**
     * Indices 0..3 are base, hidden, stack and combo. They match the boxHeight cases, the
     * ANCHOR_GROUP_KEYS order and the boxIdx stored in titleHitboxes.
     */
    private final boolean[] boxCollapsed = new boolean[4]; // 概览分组折叠状态
    /**
     * Set and cleared by clicks on minorHitbox; boxHeight(0) drops the minor rows while this is
     * true, which keeps scroll limits in step.
     */
    private boolean minorCollapsed; // 次要属性折叠（默认展开）
    // 标题可点击折叠：[x1, y1, x2, y2, box]；由 render 写入，mouseClicked 读
    private final java.util.List<int[]> titleHitboxes = new java.util.ArrayList<>();
    // "次要属性"标题命中框
    private int[] minorHitbox;
    // 锚点跳转：[x1,y1,x2,y2,box]，渲染写入
    private final java.util.List<int[]> anchorHitboxes = new java.util.ArrayList<>();

    /**
     * The title key given to the super constructor is the same one renderScaled draws as the
     * visible header.
     */
    public HextechPageScreen() { super(Component.m_237115_("cyvalix.gui.page_title")); }

    /**
     * Lets an owner read the active tab, for example before replacing this screen and calling
     * copyViewStateFrom on the new one.
     */
    public int currentTab() { return tab; }
    /**
     * Takes effect on the next m_7856_, which reads tab to choose the selected nav button and the
     * page buttons.
     */
    public void setInitialTab(int t) { tab = t; }
    /** 把旧 Screen 的视图状态（tab/滚动/筛选）拷进新 Screen。 */
    public void copyViewStateFrom(HextechPageScreen o) {
        // A null source is ignored. Tab, four scroll offsets, gallery toggle and category filter
        // are copied; bondScroll, boxCollapsed and minorCollapsed keep the new screen's defaults.
        if (o == null) return;
        tab = o.tab;
        hexScroll = o.hexScroll;     attrScroll = o.attrScroll;
        forgeScroll = o.forgeScroll; galleryScroll = o.galleryScroll;
        equipGallery = o.equipGallery;
        hexCat = o.hexCat;
    }

    @Override
    protected void m_7856_() {
        // Same centering as renderScaled: for a guiW of 480 the panel starts at x = (480 - 304) /
        // 2 = 88.
        int x = (guiW() - W) / 2, y = (guiH() - H) / 2;
        for (int i = 0; i < TABS.length; i++) {
            // Buttons are 26 tall on a 38 px pitch starting 26 px below the panel top; tab 5 spans
            // y+216..y+242.
            navY[i] = y + 26 + i * 38;
            final int t = i;
            // The selected flag is fixed at construction (t == tab), which is why switchTab has to
            // rebuild the widgets for the highlight to move.
            m_142416_(new NavButton(x + 5, navY[i], NAV_W, 26,
                    Component.m_237115_("cyvalix.gui.tab." + TABS[i]),
                    t == tab, b -> switchTab(t)));
        }
        // Placed 64 px from the right edge and 24 px from the bottom, below the content card that
        // ends at cy()+H-34.
        m_142416_(new HexButton(x + W - 64, y + H - 24, 58, 18,
                Component.m_237115_("gui.back"), 0xFF8A93A8, b -> m_7379_()));
        // Any tab value other than 0..4 falls through to the recharge page, matching the fallback
        // branch in renderScaled.
        if (tab == TAB_OVERVIEW)    initOverview();
        else if (tab == TAB_HEXES)  initHexes();
        else if (tab == TAB_BONDS)  initBonds();
        else if (tab == TAB_FORGE)  initForge();
        else if (tab == TAB_EQUIP)  initEquip();
        else                         initRecharge();
    }

    private void switchTab(int t) {
        // Clicking the tab that is already open returns early, so no rebuild happens and the
        // scroll state is kept.
        if (tab == t) return;
        tab = t;
        // Calls m_232761_ after tab changes, so that m_7856_'s tab-dependent button set is
        // produced again for the new tab.
        m_232761_();
    }

    /** 概览页面为纯渲染分组面板，不创建按钮。 */
    private void initOverview() {}

    /** 羁绊图鉴：纯渲染滚动列表，无按钮。 */
    private void initBonds() {}

    // ---- recharge exchange (material gem <-> coins) ----

    private static final int[] RECHARGE_RATE = {64, 2, 1, 8, 32, 224};
    /**
     * Five buttons per row at x = cx()+4+i*40 with width 36; the last spans cx()+164..cx()+200.
     */
    private static final int[] RECHARGE_COUNTS = {1, 32, 64, 128, 256};

    /**
     * Six material rows 30 px apart, starting at cy()+64 with buttons 15 px lower. renderRecharge
     * draws the matching labels on the same 30 px pitch, and the colour array must stay in step
     * with its tcols.
     */
    private void initRecharge() {
        int[] cols = {0xFF55FF55, 0xFFFF8C00, 0xFFD8D8D8, 0xFFFFD700, 0xFF4DE6FF, 0xFFC77DFF};
        int by = cy() + 64;
        // m is captured as mat and sent as the material index, so it must match the server's
        // material numbering 0..5.
        for (int m = 0; m < 6; m++) {
            final int mat = m; final int col = cols[m];
            for (int i = 0; i < RECHARGE_COUNTS.length; i++) {
                int c = RECHARGE_COUNTS[i];
                m_142416_(new HexButton(cx() + 4 + i * 40, by + 15, 36, 12,
                        Component.m_237110_("cyvalix.gui.recharge_gem", c), col,
                        b -> sendExchange(0, mat, c)));
            }
            by += 30;
        }
        // coin buttons (dir=1)
        int coinRowY = cy() + 64 + 180 + 16;
        // coinRowY = cy()+64+180+16 = cy()+260, where 180 = 6 rows × 30; this sits just below the
        // last material button row at cy()+229.
        for (int i = 0; i < RECHARGE_COUNTS.length; i++) {
            int c = RECHARGE_COUNTS[i];
            m_142416_(new HexButton(cx() + 4 + i * 40, coinRowY, 36, 12,
                    Component.m_237110_("cyvalix.gui.recharge_coin", c), 0xFFFFD700,
                    b -> sendExchange(1, 0, c)));
        }
        // EMC→硬币（仅装 ProjectE 时显示）：dir=0,material=6，换 100/200/400/800 硬币，按 EMC_COIN_RATE 所需 EMC 悬停显示
        if (ModList.get().isLoaded("projecte")) {
            int ey = coinRowY + 22;
            int[] emcCoins = {100, 200, 400, 800};
            // The configured rate is floored at 1.0, so the EMC shown is never below the coin
            // count.
            double rate = Math.max(1.0, HexConfig.EMC_COIN_RATE.get());
            for (int i = 0; i < emcCoins.length; i++) {
                int c = emcCoins[i];
                // Rounded up: with a rate of 2.5, 100 coins need ceil(250.0) = 250 EMC, and a rate
                // of 1.3 for 100 coins gives ceil(130.00000000000003) = 131.
                long needEmc = (long) Math.ceil(c * rate);
                HexButton eb = new HexButton(cx() + 4 + i * 40, ey + 12, 36, 12,
                        Component.m_237110_("cyvalix.gui.recharge_coin", c), 0xFF7F7FFF,
                        b -> sendExchange(0, 6, c));
                // The EMC figure is fixed when the button is built, so a config change shows up
                // after the next widget rebuild.
                eb.m_257544_(Tooltip.m_257550_(Component.m_237110_("cyvalix.gui.emc_need", needEmc)));
                m_142416_(eb);
            }
        }
    }

    /**
     * Only fills and sends the packet; coins and materials are not changed on the client. dir is 0
     * for the material rows and the EMC row, and 1 for the coin row.
     */
    private void sendExchange(int dir, int material, int count) {
        Packets.C2SExchangeCoin p = new Packets.C2SExchangeCoin();
        p.dir = dir; p.material = material; p.count = count;
        PacketHandler.CHANNEL.sendToServer(p);
    }

    /**
     * Four draw buttons, each 54 px wide on a 57 px pitch, send filter codes 0..3; the category
     * row sits at cy()+54, below them.
     */
    private void initHexes() {
        // 抽卡池过滤键：0全部 1原版 2联动 3DLC
        int[] flt = {0, 1, 2, 3};
        String[] lbl = {"cyvalix.gui.draw.all", "cyvalix.gui.draw.vanilla",
                "cyvalix.gui.draw.linked", "cyvalix.gui.draw.dlc"};
        int[] col = {0xFF4FD8FF, 0xFF6FB1FF, 0xFF7FBF7F, 0xFFC77DFF};
        for (int i = 0; i < 4; i++) {
            final int f = flt[i];
            HexButton w = new HexButton(cx() + 4 + i * 57, cy() + 36, 54, 15,
                    Component.m_237115_(lbl[i]), col[i],
                    b -> {
                        Packets.C2SRequestDraw p = new Packets.C2SRequestDraw();
                        p.filter = f; PacketHandler.CHANNEL.sendToServer(p);
                    });
            // Only the all-pool button gets a tooltip; its argument is the configured XP cost per
            // draw, read when the widget is built.
            if (i == 0) { // XP-draw hint on the all-pool button
                w.m_257544_(Tooltip.m_257550_(Component.m_237110_(
                        lbl[i] + ".tip", HexConfig.XP_COST_PER_DRAW.get())));
            }
            m_142416_(w);
        }

        // ---- hex category filter (button row below the pool row) ----
        int bw = 24;
        // Nine buttons on a 24 px pitch, each 23 px wide, so the row spans cx()+4..cx()+219.
        for (int i = 0; i < HEX_CATS.length; i++) {
            final int c = i;
            // The selected colour is fixed at build time, so the click handler resets hexScroll
            // (the new list may be shorter) and calls m_232761_ to move the highlight.
            m_142416_(new HexButton(cx() + 4 + i * bw, cy() + 54, bw - 1, 12,
                    Component.m_237115_("cyvalix.gui.cat." + HEX_CATS[i]),
                    (i == hexCat) ? 0xFF4FD8FF : 0xFF8A93A8,
                    b -> { hexCat = c; hexScroll = 0; m_232761_(); }));
        }
    }

    private void initForge() {
        int bw = 72;
        // A positive synced cost from ClientDataStore.forgeCosts wins; zero or below falls back to
        // the config price for that tier.
        int[] prices = {
                ClientDataStore.forgeCosts[0] > 0 ? ClientDataStore.forgeCosts[0] : HexConfig.FORGE_BASIC_PRICE.get(),
                ClientDataStore.forgeCosts[1] > 0 ? ClientDataStore.forgeCosts[1] : HexConfig.FORGE_GOLD_PRICE.get(),
                ClientDataStore.forgeCosts[2] > 0 ? ClientDataStore.forgeCosts[2] : HexConfig.FORGE_PRISMATIC_PRICE.get() };
        int[] tierColors = {0xFFD8D8D8, 0xFFFFC94A, 0xFFC77DFF};
        for (int i = 0; i < 3; i++) {
            final int t = i;
            // Three tier buttons on a 77 px pitch (72 wide + 5 gap) at cx()+4, cx()+81 and
            // cx()+158.
            m_142416_(new HexButton(cx() + 4 + i * (bw + 5), cy() + 46, bw, 14,
                    Component.m_237110_("cyvalix.gui.buy_forge",
                            Component.m_237115_("cyvalix.forge.tier." + TIER_KEYS[t]), prices[i]),
                    tierColors[i], b -> {
                        Packets.C2SBuyForge p = new Packets.C2SBuyForge();
                        p.tier = t;
                        PacketHandler.CHANNEL.sendToServer(p);
                    }));
        }
        // Starts at the second tier button (cx()+81) and is 139 px wide, so it spans the gold and
        // prismatic columns.
        m_142416_(new HexButton(cx() + 4 + (bw + 5), cy() + 63, bw * 2 - 5, 14,
                Component.m_237115_("cyvalix.gui.forge_random"), ACCENT,
                b -> PacketHandler.CHANNEL.sendToServer(new Packets.C2SRandomForge())));
    }

    private void initEquip() {
        int cfgGold = HexConfig.EQUIP_GOLD_COST.get(), cfgPrism = HexConfig.EQUIP_PRISMATIC_COST.get();
        // The labels show the synced cost when it is positive and the config cost otherwise.
        int goldPrice = ClientDataStore.equipGoldCost > 0 ? ClientDataStore.equipGoldCost : cfgGold;
        int prismPrice = ClientDataStore.equipPrismaticCost > 0 ? ClientDataStore.equipPrismaticCost : cfgPrism;
        m_142416_(new HexButton(cx() + 4, cy() + 48, 111, 15,
                Component.m_237110_("cyvalix.gui.buy_equip", goldPrice), 0xFFFFC94A, b -> {
                    // p.price is set from the config value cfgGold, not from goldPrice; the
                    // prismatic button below does the same with cfgPrism.
                    Packets.C2SBuyEquip p = new Packets.C2SBuyEquip(); p.price = cfgGold;
                    PacketHandler.CHANNEL.sendToServer(p); }));
        m_142416_(new HexButton(cx() + 119, cy() + 48, 111, 15,
                Component.m_237110_("cyvalix.gui.buy_equip_prismatic", prismPrice), 0xFFC77DFF, b -> {
                    Packets.C2SBuyEquip p = new Packets.C2SBuyEquip(); p.price = cfgPrism;
                    PacketHandler.CHANNEL.sendToServer(p); }));
        // 装备画廊切换
        m_142416_(new HexButton(cx() + 4, cy() + 70, 112, 13,
                Component.m_237115_(equipGallery ? "cyvalix.gui.equip_view_equipped" : "cyvalix.gui.equip_gallery"),
                0xFF4DE6FF, b -> { equipGallery = !equipGallery; galleryScroll = 0; m_232761_(); }));
        // The sell buttons use the same y = cy()+91+i*16 as the slot rows that renderEquip draws,
        // so one button lines up with each of the MAX_EQUIP slots.
        if (!equipGallery) {
            // 槽位列表内每行一个出售按钮
            for (int i = 0; i < PlayerData.MAX_EQUIP; i++) {
                final int idx = i;
                m_142416_(new HexButton(cx() + 152, cy() + 91 + i * 16, 58, 12,
                        Component.m_237115_("cyvalix.gui.equip_sell"), 0xFF8A93A8,
                        b -> { Packets.C2SSellEquip p = new Packets.C2SSellEquip(); p.index = idx;
                              PacketHandler.CHANNEL.sendToServer(p); }));
            }
        }
    }

    // ---- 粒子特效 ----
    private int pTick;
    /**
     * Starts at -1, so m_86600_ triggers a rebuild on its first run unless costVersion is also -1;
     * this picks up prices that were synced after the screen opened.
     */
    private int lastCostVersion = -1; // 价格缓存版本号 → 变化时重建按钮
    /**
     * Coordinates are relative to the panel's top-left. vy is the upward speed in px per tick, ph
     * is the phase of the alpha pulse, and sz is the square size.
     */
    private static final class Particle { float x, y, vy, ph, sz; }
    private final List<Particle> parts = new ArrayList<>();
    private boolean partsInit;
    /**
     * One static generator serves every screen instance for particle placement and respawn.
     */
    private static final Random P_RAND = new Random();

    @Override
    public void m_86600_() {
        // pTick only drives the sine pulse of particle alpha in renderScaled.
        pTick++;
        ensureParts();
        for (Particle p : parts) {
            // Particles rise by vy each tick. One that passes 6 px above the panel wraps to 6 px
            // below it at a new random x, so the count stays at 22.
            p.y -= p.vy;
            if (p.y < -6) { p.y = H + 6; p.x = P_RAND.nextFloat() * W; }
        }
        // 价格缓存版本变化时重建按钮
        if (ClientDataStore.costVersion != lastCostVersion) {
            lastCostVersion = ClientDataStore.costVersion;
            m_232761_();
        }
    }

    /**
     * Lazy one-time setup, called from both m_86600_ and renderScaled, so particles exist
     * whichever of them runs first.
     */
    private void ensureParts() {
        if (partsInit) return;
        partsInit = true;
        for (int i = 0; i < 22; i++) {
            Particle p = new Particle();
            p.x = P_RAND.nextFloat() * W;
            p.y = P_RAND.nextFloat() * H;
            // 0.10..0.25 px per tick, so crossing the 300 px panel takes about 1200 to 3000 ticks.
            p.vy = 0.10f + P_RAND.nextFloat() * 0.15f;
            // 6.28 is about 2π, which spreads the phases over one full sine period.
            p.ph = P_RAND.nextFloat() * 6.28f;
            p.sz = 1.0f + P_RAND.nextFloat() * 1.5f;
            parts.add(p);
        }
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float pt) {
        // x and y are the panel's top-left; y equals cy(), which is why the tab renderers can mix
        // the y argument and cy().
        int x = (guiW() - W) / 2, y = (guiH() - H) / 2;

        // glass panel (translucent blue)
        g.m_280024_(x, y, x + W, y + H, 0xE80D1224, 0xD8241836);
        g.m_280024_(x, y, x + W, y + 2, ACCENT, ACCENT_VIOLET);
        g.m_280509_(x, y + 2, x + W, y + 3, 0x557A6BFF);
        g.m_280509_(x - 1, y - 1, x + W + 1, y, 0x334FD8FF);
        // nav side divider
        g.m_280509_(x + 3, y + 6, x + NAV_W + 8, y + H - 8, 0x22000000);
        g.m_280509_(x + NAV_W + 8, y + 6, x + NAV_W + 9, y + H - 8, 0x3D4FD8FF);
        // right content card (纵向为按钮/提示预留空间)
        g.m_280509_(cx() - 2, cy() + 4, cx() + 232, cy() + H - 34, 0x14000000);
        g.m_280024_(cx() - 2, cy() + 4, cx() + 232, cy() + 5, 0x334FD8FF, 0x087A6BFF);
        g.m_280509_(cx() - 2, cy() + 5, cx() + 232, cy() + 6, 0x227A6BFF);

        // particles
        ensureParts();
        for (Particle p : parts) {
            int px = x + (int) p.x, py = y + (int) p.y;
            // The pulse factor lies between 0.05 and 0.25, so alpha ranges from about 12 to 63 out
            // of 255.
            float a = 0.15f + 0.10f * (float) Math.sin(pTick * 0.08f + p.ph);
            int alpha = (int) (a * 255);
            if (alpha <= 8) continue;
            int s = (int) p.sz;
            // A 1 px halo around each particle is drawn at one third of the core alpha.
            g.m_280509_(px - 1, py - 1, px + s + 1, py + s + 1, (alpha / 3 << 24) | 0x7a6bff);
            g.m_280509_(px, py, px + s, py + s, (alpha << 24) | 0x9fe4ff);
        }

        // Widgets are drawn before the page text and before the tooltip, so tab labels and the
        // tooltip are painted over the buttons.
        renderWidgets(g, mx, my, pt); // buttons

        // The title is drawn twice, first in a dark colour 1 px down and right, then in the light
        // colour, to give a shadow.
        String title = Component.m_237115_("cyvalix.gui.page_title").getString();
        g.m_280056_(HexFonts.ui(), title, x + 12, y + 9, 0xFF1A2340, false);
        g.m_280056_(HexFonts.ui(), title, x + 11, y + 8, 0xFFE8F6FF, false);
        Component coinText = Component.m_237110_("cyvalix.gui.coins", ClientDataStore.coins);
        int coinW = HexFonts.ui().m_92852_(coinText);
        int coinRight = cx() + 226;
        // The coin text is right-aligned to cx()+226 but never starts left of x+90, so a long
        // amount grows to the right instead of covering the title.
        int coinX = Math.max(x + 90, coinRight - coinW);
        g.m_280614_(HexFonts.ui(), coinText, coinX, y + 10, 0xFFFFD700, false);
        g.m_280509_(coinX + coinW + 4, y + 12, coinX + coinW + 6, y + 14, 0xFFFFD700);

        // 左侧胶囊导航按钮由 NavButton.m_87963_ 绘制（含选中竖条/下划线）

        hoverX = mx; hoverY = my; hoverTip = null; // render* 会写入
        // Excludes the page header region from hovers; the pages draw their headers above cy()+60.
        hoverClipTop = cy() + 60;          // 各页内容起始，悬浮时排除页头文字
        // Excludes the bottom area, where the back button sits at y+H-24.
        hoverClipBottom = cy() + H - 34;   // 排除底部按钮区
        // Each tab renderer may set hoverTip. The overview also rebuilds its hitboxes here, so
        // clicks handled after this frame use the positions drawn now.
        if (tab == TAB_OVERVIEW)      renderOverview(g, y);
        else if (tab == TAB_HEXES)    renderHexes(g, y);
        else if (tab == TAB_BONDS)    renderBonds(g, y);
        else if (tab == TAB_FORGE)    renderForge(g, y);
        else if (tab == TAB_EQUIP)    renderEquip(g, y);
        else                          renderRecharge(g, y);

        // tooltip 最后画，保证在面板与其它元素之上
        if (hoverTip != null && !hoverTip.isEmpty()) {
            // Drawn last so that it covers the panel, the buttons and the page text.
            HexFonts.tooltip(g, hoverTip, mx, my, guiW(), guiH());
        }
    }

    // 概览：紧凑数据条用的关键属性（生命/攻击/护甲/移速 + crit）
    private static final String[] OVERVIEW_KEYS = {"max_health","attack_damage","armor","movement_speed","crit"};

    /** 概览顶部紧凑数据条：5 个关键属性横排（生命/攻击/护甲/移速/暴击）。 */
    private void drawOverviewBar(GuiGraphics g, int y) {
        // Five equal slots: slotW = 226 / 5 = 45, starting at cx()+4.
        final var font = HexFonts.ui();
        int barY = y + 46;
        g.m_280509_(cx() + 2, barY, cx() + 228, barY + 20, 0x33000000);
        g.m_280509_(cx() + 2, barY, cx() + 228, barY + 1, 0x444FD8FF);
        // Integer division drops the remainder, so the last slot ends at cx()+4+225 = cx()+229.
        int slotW = 226 / OVERVIEW_KEYS.length;
        for (int i = 0; i < OVERVIEW_KEYS.length; i++) {
            String key = OVERVIEW_KEYS[i];
            int sx = cx() + 4 + i * slotW;
            Component label = Component.m_237115_("cyvalix.gui.overview." + key);
            String value;
            if ("crit".equals(key)) {
                // Crit comes from the hex effect sum rather than ClientDataStore.attrs. A value of
                // 0 or below shows "--", and 0.15 shows "+15%".
                double cv = HextechEvents.effect(ClientDataStore.hexes, "crit");
                value = cv > 0 ? fmtEffect(cv, true) : "--";
            } else {
                // A key missing from the synced attrs map shows "--" instead of 0.
                Double av = ClientDataStore.attrs.get(key);
                value = av == null ? "--" : fmt(av);
            }
            g.m_280614_(font, label, sx, barY + 3, 0xFF9FE4FF, false);
            g.m_280056_(font, value, sx, barY + 12, 0xFFFFFFFF, false);
        }
    }

    // 属性分组页：可折叠分组面板 + 锚点跳转 + 2 列，关键属性放概览条里。
    private void renderOverview(GuiGraphics g, int y) {
        // Hitboxes are cleared and then refilled by drawAnchors, drawBoxHeader and the minor
        // title, so m_6375_ only ever sees the latest layout; minorHitbox stays null when the base
        // box is collapsed.
        titleHitboxes.clear();
        anchorHitboxes.clear();
        minorHitbox = null;
        g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.overview_title"), cx() + 4, y + 36, 0xFF9FE4FF, false);
        drawAnchors(g, y);
        drawOverviewBar(g, y);

        // The scissor takes device pixels, so the scaled GUI bounds are multiplied by uiScale; the
        // g.m_280618_ call at the end of this method is its pair.
        double s = uiScale();
        g.m_280588_((int)((cx() + 2) * s), (int)((y + 68) * s),
                        (int)((cx() + 232) * s), (int)((cy() + H - 34) * s));
        // Boxes are stacked downward from here; each later box starts at the previous top + its
        // height + 4, the same spacing that scrollToBox and maxAttrScroll add.
        int top = y + 68 - attrScroll;

        // mainCount is 6 with the current arrays.
        final int mainCount = ATTR_KEYS.length - MINOR_KEYS.length; // 前 6 项为主要属性

        // -- 1 基础属性 -----------------------------------------------------------
        int box1H = boxHeight(0);
        drawGroupBox(g, top, box1H);
        drawBoxHeader(g, top, 0, Component.m_237115_("cyvalix.gui.group_base"));
        // The header and its hitbox are drawn even while the box is collapsed, so the box can be
        // expanded again.
        if (!boxCollapsed[0]) {
            // 基础属性
            int idx = 2, inner = top + 4;
            // idx starts at 2, so the first row is row idx/2 = 1 at inner+14, directly under the
            // header line at top+3. Even idx is the left column and odd idx the right.
            for (int i = 0; i < mainCount; i++) {
                String key = ATTR_KEYS[i];
                Double val = ClientDataStore.attrs.get(key);
                drawAttrRow(g, inner, idx, Component.m_237115_("cyvalix.stat." + key), val == null ? "--" : fmt(val));
                // Uses the same y formula as drawAttrRow, so the hover band matches the drawn
                // text.
                int rowY = inner + (idx / 2) * ROW_H;
                int hc = hoverColumn(hoverX, hoverY, rowY);
                // hoverColumn reports 1 for the left half and 2 for the right. A row shows its tip
                // only when the mouse is over its own column, because two attributes share each
                // row.
                boolean hitOwnCol = (idx % 2 == 0) ? (hc == 1) : (hc == 2);
                if (hc != 0 && hitOwnCol) {
                    List<Object> tip = new ArrayList<>();
                    tip.add(Component.m_237115_("cyvalix.stat." + key).m_130938_(st -> st.m_178520_(0xFF9FE4FF)));
                    tip.add(Component.m_237115_("cyvalix.stat.hint." + key).m_130938_(st -> st.m_178520_(0xFFAAB6D8)));
                    // When two tests match in one frame, the later row's tip replaces the earlier
                    // one.
                    hoverTip = tip;
                }
                idx++;
            }
            // 次要属性（标题始终显示，点击折叠/展开其下各行）
            drawSectionTitle(g, inner, idx, Component.m_237115_("cyvalix.gui.group_minor"));
            // After the six main rows idx is 8, so the title is on row 4 and its hitbox covers
            // inner+56..inner+70 across the box width.
            int mrow = idx / 2;
            minorHitbox = new int[]{cx() + 2, inner + mrow * ROW_H, cx() + 230, inner + (mrow + 1) * ROW_H};
            // A title takes a whole row, so adding 2 keeps idx even and starts the next entry in
            // the left column.
            idx += 2; // 标题占一整行，下一行从头
            if (!minorCollapsed) {
                for (int i = 0; i < MINOR_KEYS.length; i++) {
                    String key = MINOR_KEYS[i];
                    Double val = ClientDataStore.attrs.get(key);
                    drawAttrRow(g, inner, idx, Component.m_237115_("cyvalix.stat." + key), val == null ? "--" : fmt(val));
                    int rowY = inner + (idx / 2) * ROW_H;
                    int hc = hoverColumn(hoverX, hoverY, rowY);
                    boolean hitOwnCol = (idx % 2 == 0) ? (hc == 1) : (hc == 2);
                    if (hc != 0 && hitOwnCol) {
                        List<Object> tip = new ArrayList<>();
                        tip.add(Component.m_237115_("cyvalix.stat." + key).m_130938_(st -> st.m_178520_(0xFF9FE4FF)));
                        tip.add(Component.m_237115_("cyvalix.stat.hint." + key).m_130938_(st -> st.m_178520_(0xFFAAB6D8)));
                        hoverTip = tip;
                    }
                    idx++;
                }
            }
        }
        
        // Box 1 is always drawn, and boxHeight(0) never returns 0, unlike the other three cases.
        top += box1H + 4;

        // -- 隐性效果 -------------------------------------------------------------
        List<String[]> hiddenRows = hiddenRows();
        // The same emptiness test makes boxHeight(1) return 0, so scroll and anchor math skip this
        // box while it is hidden.
        if (!hiddenRows.isEmpty()) {
            int box2H = boxHeight(1);
            drawGroupBox(g, top, box2H);
            drawBoxHeader(g, top, 1, Component.m_237115_("cyvalix.gui.group_hidden"));
            if (!boxCollapsed[1]) {
                int idx = 2, inner = top + 4;
                for (String[] r : hiddenRows) {
                    drawAttrRow(g, inner, idx, Component.m_237115_("cyvalix.effect." + r[0]), r[1]);
                    int rowY = inner + (idx / 2) * ROW_H;
                    int hc = hoverColumn(hoverX, hoverY, rowY);
                    boolean hitOwnCol = (idx % 2 == 0) ? (hc == 1) : (hc == 2);
                    if (hc != 0 && hitOwnCol) {
                        List<Object> tip = new ArrayList<>();
                        tip.add(Component.m_237115_("cyvalix.effect." + r[0]).m_130938_(st -> st.m_178520_(0xFF9FE4FF)));
                        // The hint gets the value without its leading "+", so "+12.5%" is passed
                        // as "12.5%".
                        tip.add(Component.m_237110_("cyvalix.effect.hint." + r[0], stripSign(r[1])).m_130938_(st -> st.m_178520_(0xFFAAB6D8)));
                        hoverTip = tip;
                    }
                    idx++;
                }
            }
            top += box2H + 4;
        }

        // -- 叠加触发 -------------------------------------------------------------
        List<PlayerData.HexEntry> stkHexes = stackableHexes();
        List<PlayerData.EquipEntry> stkEqs = stackableEquips();
        List<PlayerData.StackEntry> battleStacks = new ArrayList<>();
        // Only entries flagged combat are listed; battleStackCount counts the same entries for
        // boxHeight(2).
        for (PlayerData.StackEntry bs : ClientDataStore.stacks) if (bs.combat) battleStacks.add(bs);
        boolean hasBattle = !battleStacks.isEmpty();
        if (!stkHexes.isEmpty() || !stkEqs.isEmpty() || hasBattle) {
            int box3H = boxHeight(2);
            drawGroupBox(g, top, box3H);
            drawBoxHeader(g, top, 2, Component.m_237115_("cyvalix.gui.group_stack"));
            if (!boxCollapsed[2]) {
                int idx = 2, inner = top + 4;
                if (!stkHexes.isEmpty()) {
                    drawSectionTitle(g, inner, idx, Component.m_237115_("cyvalix.gui.stack_hex_title"));
                    // The section title takes a full row, so idx moves by 2 before the first hex.
                    idx += 2;
                    for (PlayerData.HexEntry h : stkHexes) {
                        drawAttrRow(g, inner, idx, Component.m_237115_("cyvalix.hextech." + h.id + ".name"), stackTextOf(h));
                        int rowY = inner + (idx / 2) * ROW_H;
                        int hc = hoverColumn(hoverX, hoverY, rowY);
                        boolean hitOwnCol = (idx % 2 == 0) ? (hc == 1) : (hc == 2);
                        if (hc != 0 && hitOwnCol) {
                            List<Object> tip = new ArrayList<>();
                            tip.add(Component.m_237115_("cyvalix.hextech." + h.id + ".name").m_130938_(st -> st.m_178520_(0xFF9FE4FF)));
                            tip.add(Component.m_237115_("cyvalix.hextech." + h.id + ".desc").m_130938_(st -> st.m_178520_(0xFFAAB6D8)));
                            if (h.stacks > 0 || h.hurtStacks > 0) {
                                StringBuilder sb = new StringBuilder();
                                if (h.stacks > 0) sb.append(Component.m_237110_("cyvalix.unit.stack_hit", h.stacks).getString());
                                if (h.hurtStacks > 0) {
                                    if (sb.length() > 0) sb.append(Component.m_237115_("cyvalix.unit.sep").getString());
                                    sb.append(Component.m_237110_("cyvalix.unit.stack_hurt", h.hurtStacks).getString());
                                }
                                tip.add(Component.m_237113_(sb.toString()).m_130938_(st -> st.m_178520_(0xFFFFD28C)));
                            }
                            hoverTip = tip;
                        }
                        idx++;
                    }
                }

                if (!stkEqs.isEmpty()) {
                    // Moves an odd idx on to the next row so the title starts at the left. With 3
                    // stackable hexes idx goes 2 → 4, 5, 6 → 7, then is bumped to 8.
                    if (idx % 2 == 1) idx++;
                    drawSectionTitle(g, inner, idx, Component.m_237115_("cyvalix.gui.stack_equip_title"));
                    idx += 2;
                    for (PlayerData.EquipEntry e : stkEqs) {
                        drawAttrRow(g, inner, idx, Component.m_237115_("cyvalix.equip." + e.id + ".name"), Component.m_237110_("cyvalix.unit.stack_x", e.stacks).getString());
                        int rowY = inner + (idx / 2) * ROW_H;
                        int hc = hoverColumn(hoverX, hoverY, rowY);
                        boolean hitOwnCol = (idx % 2 == 0) ? (hc == 1) : (hc == 2);
                        if (hc != 0 && hitOwnCol) {
                            List<Object> tip = new ArrayList<>();
                            tip.add(Component.m_237115_("cyvalix.equip." + e.id + ".name").m_130938_(st -> st.m_178520_(0xFF9FE4FF)));
                            tip.add(Component.m_237115_("cyvalix.equip." + e.id + ".desc").m_130938_(st -> st.m_178520_(0xFFAAB6D8)));
                            tip.add(Component.m_237113_(Component.m_237110_("cyvalix.unit.stack_current", e.stacks).getString()).m_130938_(st -> st.m_178520_(0xFFFFD28C)));
                            hoverTip = tip;
                        }
                        idx++;
                    }
                }

                if (hasBattle) {
                    if (idx % 2 == 1) idx++;
                    drawSectionTitle(g, inner, idx, Component.m_237115_("cyvalix.gui.stack_battle_title"));
                    idx += 2;
                    for (PlayerData.StackEntry bs : battleStacks) {
                        Component bname = Component.m_237113_(stackNameOf(bs.key));
                        // Shows value/cap, where a cap of Integer.MAX_VALUE reads as "∞" through
                        // capText.
                        drawAttrRow(g, inner, idx, bname, Component.m_237110_("cyvalix.unit.stack_ratio", (int) bs.value, capText((int) bs.cap)).getString());
                        int rowY = inner + (idx / 2) * ROW_H;
                        int hc = hoverColumn(hoverX, hoverY, rowY);
                        boolean hitOwnCol = (idx % 2 == 0) ? (hc == 1) : (hc == 2);
                        if (hc != 0 && hitOwnCol) {
                            // Null when neither hex_<key>_blade nor hex_<key> is defined; the
                            // description line is then left out and the name falls back to the raw
                            // key.
                            String bid = stackIdOf(bs.key);
                            List<Object> tip = new ArrayList<>();
                            tip.add(Component.m_237113_(stackNameOf(bs.key)).m_130938_(st -> st.m_178520_(0xFF9FE4FF)));
                            if (bid != null) tip.add(Component.m_237115_("cyvalix.hextech." + bid + ".desc").m_130938_(st -> st.m_178520_(0xFFAAB6D8)));
                            tip.add(Component.m_237113_(Component.m_237110_("cyvalix.unit.stack_current_cap", (int) bs.value, capText((int) bs.cap)).getString()).m_130938_(st -> st.m_178520_(0xFFFFD28C)));
                            hoverTip = tip;
                        }
                        idx++;
                    }
                }
            }
            top += box3H + 4;
        }

        // -- 羁绊加成 -------------------------------------------------------------
        List<ComboRow> comboRows = comboRows();
        // Counts owned hex entries whose id is in ComboRegistry.STACK_HEXES; 2 or 3 gives the +20%
        // tier row and 4 or more gives +40%.
        int comboStacks = comboStackCount();
        boolean showStackTier = comboStacks >= 2;
        if (!comboRows.isEmpty() || showStackTier) {
            int box4H = boxHeight(3);
            drawGroupBox(g, top, box4H);
            drawBoxHeader(g, top, 3, Component.m_237115_("cyvalix.gui.group_combo"));
            int idx = 2, inner = top + 4;
            if (!boxCollapsed[3]) {
                for (ComboRow cr : comboRows) {
                    // Rows that are not tiered still advance idx, so they leave an empty slot;
                    // every row that rebuildComboCache creates is tiered.
                    if (!cr.tiered()) { idx++; continue; } // 非递进型不在此展示
                    // tier counts the reached tiers, so reaching all of them makes tier equal to
                    // tierCounts().length; with tiers {2, 4, 6} and tier 3 this is true.
                    boolean maxTier = cr.tier() >= cr.tierCounts().length;
                    boolean stackSource = "cyvalix.combo.v2.stacksource".equals(cr.nameKey());
                    boolean prismaticUnlocked = maxTier && cr.prismaticMult() > 1.0;
                    String status = prismaticUnlocked ? Component.m_237115_("cyvalix.gui.combo.prismatic").getString() : (cr.have() + "/" + cr.total());
                    Component tierName = Component.m_237115_(cr.nameKey());
                    if ("aram".equals(cr.source())) tierName = tierName.m_6881_().m_130938_(st -> st.m_178520_(0xFFC77DFF));
                    // Tier 0 → index 0, tier 3 → index 2, and tiers above 5 clamp to the last
                    // colour; an unlocked prismatic row uses its own colour instead.
                    int rowColor = prismaticUnlocked ? 0xFFC77DFF : TIER_COLORS[Math.max(0, Math.min(cr.tier() - 1, TIER_COLORS.length - 1))];
                    drawAttrRow(g, inner, idx, tierName, status, rowColor);
                    int rowY = inner + (idx / 2) * ROW_H;
                    int hc = hoverColumn(hoverX, hoverY, rowY);
                    boolean hitOwnCol = (idx % 2 == 0) ? (hc == 1) : (hc == 2);
                    if (hc != 0 && hitOwnCol) {
                        List<Object> tip = new ArrayList<>();
                        tip.add(Component.m_237115_(cr.nameKey()).m_130938_(st -> st.m_178520_(0xFFFFD28C)));
                        // Member names are joined with two spaces and flushed every four names, so
                        // 6 members give one line of 4 and one line of 2.
                        if (cr.members() != null && cr.members().length > 0) {
                            StringBuilder members = new StringBuilder();
                            int per = 0;
                            for (int mi = 0; mi < cr.members().length; mi++) {
                                if (per > 0) members.append("  ");
                                members.append(Component.m_237115_("cyvalix.hextech." + cr.members()[mi] + ".name").getString());
                                if (++per == 4) { tip.add(Component.m_237113_(members.toString()).m_130938_(st -> st.m_178520_(0xFFAAB6D8))); members.setLength(0); per = 0; }
                            }
                            if (members.length() > 0) tip.add(Component.m_237113_(members.toString()).m_130938_(st -> st.m_178520_(0xFFAAB6D8)));
                        }
                        for (int t = 0; t < cr.tierCounts().length; t++) {
                            // The stack_cap_tier effect shows its value as a cap count (or
                            // infinite when it is 0 or below) instead of a percentage.
                            boolean capTier = "stack_cap_tier".equals(cr.effects()[t]);
                            String en = Component.m_237115_("cyvalix.effect." + cr.effects()[t]).getString();
                            // Stored as a fraction: 0.125 rounds to 13 and shows "+13%", and -0.05
                            // shows "-5%".
                            int pct = (int) Math.round(cr.values()[t] * 100);
                            String val = capTier ? capTierText(cr.values()[t]) : signPct(pct);
                            int tierColor = t < cr.tier() ? 0xFFFFD700 : 0xFFAAB6D8;
                            tip.add(new HexFonts.ColLine(new String[]{ Component.m_237110_("cyvalix.gui.tier_no", t + 1).getString(), Component.m_237110_("cyvalix.gui.tier_pieces", cr.tierCounts()[t]).getString(), en, val }, tierColor));
                        }
                        // Guarded by !maxTier, so tier is a valid index. With tierCounts {2, 4},
                        // tier 1 and have 3, it shows 4 - 3 = 1 more needed for tier 2.
                        if (!maxTier) tip.add(Component.m_237113_(Component.m_237110_("cyvalix.gui.tier_next", cr.tierCounts()[cr.tier()] - cr.have(), cr.tier() + 1).getString()).m_130938_(st -> st.m_178520_(0xFFFF6B6B)));
                        if (stackSource) tip.add(Component.m_237115_("cyvalix.gui.stackcap_ladder").m_130938_(st -> st.m_178520_(0xFF9FE4FF)));
                        if (maxTier && stackSource) tip.add(Component.m_237115_("cyvalix.gui.stackcap_unlocked").m_130938_(st -> st.m_178520_(0xFFC77DFF)));
                        if (prismaticUnlocked) tip.add(Component.m_237113_(Component.m_237115_("cyvalix.gui.combo.prismatic_bonus").getString()).m_130938_(st -> st.m_178520_(0xFFC77DFF)));
                        hoverTip = tip;
                    }
                    idx++;
                }
            }

            // Aligned to the next row start like the section titles, and left out entirely while
            // the combo box is collapsed.
            if (showStackTier && !boxCollapsed[3]) {
                if (idx % 2 == 1) idx++;
                String tierKey = comboStacks >= 4 ? "cyvalix.gui.combo.stack4" : "cyvalix.gui.combo.stack2";
                // The "%s" placeholder is replaced by hand on the resolved string, not passed as a
                // translation argument.
                String tierVal = Component.m_237115_(tierKey).getString().replace("%s", String.valueOf(comboStacks));
                drawAttrRow(g, inner, idx, Component.m_237115_("cyvalix.gui.combo.stack_tier"), tierVal, comboStacks >= 4 ? 0xFFFFD700 : 0xFFE8C36A);
                int rowY = inner + (idx / 2) * ROW_H;
                int hc = hoverColumn(hoverX, hoverY, rowY);
                boolean hitOwnCol = (idx % 2 == 0) ? (hc == 1) : (hc == 2);
                if (hc != 0 && hitOwnCol) {
                    List<Object> tip = new ArrayList<>();
                    tip.add(Component.m_237115_("cyvalix.gui.combo.stack_tier").m_130938_(st -> st.m_178520_(0xFF9FE4FF)));
                    // "{n}" and "{p}" are filled by hand; the percentage follows the same
                    // 4-or-more split as the row colour.
                    tip.add(Component.m_237113_(Component.m_237115_("cyvalix.gui.combo.stack_owned").getString().replace("{n}", String.valueOf(comboStacks)).replace("{p}", comboStacks >= 4 ? "+40%" : "+20%")).m_130938_(st -> st.m_178520_(0xFFAAB6D8)));
                    hoverTip = tip;
                }
            }
            top += box4H + 4;
        }

        // Ends the scissor started before the boxes, so the scroll arrow below is drawn outside
        // the clip.
        g.m_280618_();
        int ms = maxAttrScroll();
        // The arrow shows while there is still content below; at attrScroll == maxAttrScroll it
        // disappears.
        if (ms > 0 && attrScroll < ms) {
            g.m_280056_(HexFonts.ui(), "▼", cx() + 218, cy() + H - 34 - 10, 0xFF5A6A90, false);
        }
    }

    // 隐性效果 rows cached for the overview section and boxHeight().
    private static List<String[]> hiddenRowCache;
    /**
     * Static, so one cached result is shared by every instance of this screen.
     */
    private static long hiddenRowCacheAt = Long.MIN_VALUE;
    private static int hiddenRowCacheSig = -1;
    /** 滚动每格重扫会卡帧，250ms 内缓存复用。 */
    private List<String[]> hiddenRows() {
        // Size signature: 3 hexes, 2 equips and 1 forge give 3*131 + 2*17 + 1 = 428. A change that
        // keeps all three sizes, such as a level-up, is picked up once the cache is 250 ms old.
        int sig = ClientDataStore.hexes.size() * 131 + ClientDataStore.equipment.size() * 17 + ClientDataStore.forges.size();
        long now = System.currentTimeMillis();
        // Reused only when a result exists, the signature matches and it is younger than 250 ms.
        if (hiddenRowCache != null && sig == hiddenRowCacheSig && now - hiddenRowCacheAt < 250) return hiddenRowCache;
        hiddenRowCache = collectHiddenRows(); hiddenRowCacheSig = sig; hiddenRowCacheAt = now;
        return hiddenRowCache;
    }
    private List<String[]> collectHiddenRows() {
        // Every key goes into one effectBatch call; the result is read with getOrDefault, so a key
        // missing from the map counts as 0.
        boolean tacz = ModList.get().isLoaded("tacz");
        // 批量聚合：一次取齐全部键
        List<String> keys = new ArrayList<>();
        keys.add("crit"); keys.add("full_hp_crit"); keys.add("tacz_crit");
        for (String[] e : EFFECT_KEYS) keys.add(e[0]);
        if (tacz) for (String[] e : TACZ_KEYS) keys.add(e[0]);
        Map<String, Double> eff = HextechEvents.effectBatch(ClientDataStore.hexes, keys);
        List<String[]> rows = new ArrayList<>();
        // A positive value from any of the three crit sources adds a fixed "150%" crit_damage row
        // ahead of all the others.
        double anyCrit = eff.getOrDefault("crit", 0.0) + eff.getOrDefault("full_hp_crit", 0.0) + eff.getOrDefault("tacz_crit", 0.0);
        if (anyCrit > 0) rows.add(new String[]{"crit_damage", "150%"});
        for (String[] e : EFFECT_KEYS) {
            double v = eff.getOrDefault(e[0], 0.0);
            // Effects that are 0 or negative are left out, so an empty list hides the
            // hidden-effects box.
            if (v <= 0) continue;
            rows.add(new String[]{e[1], fmtEffect(v, "1".equals(e[2]))});
        }
        if (tacz) for (String[] e : TACZ_KEYS) {
            double v = eff.getOrDefault(e[0], 0.0);
            if (v <= 0) continue;
            rows.add(new String[]{e[1], fmtEffect(v, "1".equals(e[2]))});
        }
        return rows;
    }

    /** combat-stack key → hex id：先试 hex_X_blade，再试 hex_X；都没有则 null。 */
    private static String stackIdOf(String key) {
        // Tries the blade variant first: key "frost" checks "hex_frost_blade" and then
        // "hex_frost".
        String candidate = "hex_" + key + "_blade";
        if (ClientDataStore.hexDef(candidate) != null) return candidate;
        String probe = "hex_" + key;
        if (ClientDataStore.hexDef(probe) != null) return probe;
        return null;
    }

    /** 叠层键→本地化名：优先用对应 hex 定义名，否则原文。 */
    private static String stackNameOf(String key) {
        // Shows the localized hex name when stackIdOf finds a definition, and the raw key
        // otherwise.
        String id = stackIdOf(key);
        if (id != null) return Component.m_237115_("cyvalix.hextech." + id + ".name").getString();
        return key;
    }

    /** Owned hexes with selfStack and a stack_attr3 effect. */
    private static List<PlayerData.HexEntry> stackableHexes() {
        List<PlayerData.HexEntry> out = new ArrayList<>();
        for (PlayerData.HexEntry h : ClientDataStore.hexes) {
            HextechDefinition def = ClientDataStore.hexDef(h.id);
            // Hexes with no local definition are skipped, as are those whose definition lacks
            // selfStack or any stack attribute.
            if (def != null && def.selfStack && HextechEvents.hasAnyStackAttr(def)) out.add(h);
        }
        return out;
    }

    /** Per-hex stack counts: hit and hurt. */
    private static String stackTextOf(PlayerData.HexEntry h) {
        // Both counts give the compact two-value text, one positive count gives its own form, and
        // neither gives the zero text.
        if (h.stacks > 0 && h.hurtStacks > 0)
            return Component.m_237110_("cyvalix.unit.stack_compact_both", h.stacks, h.hurtStacks).getString();
        if (h.stacks > 0) return Component.m_237110_("cyvalix.unit.stack_x", h.stacks).getString();
        if (h.hurtStacks > 0) return Component.m_237110_("cyvalix.unit.stack_hurt_x", h.hurtStacks).getString();
        return Component.m_237115_("cyvalix.unit.stack_zero").getString();
    }

    /** Owned equips that accumulate battle stacks (stack_attr3). Parallel to stackableHexes(). */
    private static List<PlayerData.EquipEntry> stackableEquips() {
        List<PlayerData.EquipEntry> out = new ArrayList<>();
        for (PlayerData.EquipEntry e : ClientDataStore.equipment) {
            HextechDefinition def = ClientDataStore.equipDef(e.id);
            // Unlike stackableHexes, there is no selfStack check; any equipment definition with a
            // stack attribute qualifies.
            if (def != null && HextechEvents.hasAnyStackAttr(def)) out.add(e);
        }
        return out;
    }

    // ---- 羁绊缓存：按 ClientDataStore.dataVersion 缓存，版本变化时重建 ----
    private static int cachedComboVer = Integer.MIN_VALUE;
    /**
     * These static caches are shared by all instances. cachedComboVer starts at Integer.MIN_VALUE
     * so the first access builds them.
     */
    private static List<ComboRow> cachedComboRows = List.of();
    private static List<BondRow> cachedBonds = List.of();
    private static int cachedComboStack;
    /**
     * Indexed by tier - 1 and clamped to 0..4 at each use.
     */
    private static final int[] TIER_COLORS = {0xFFFFFFFF, 0xFFC0C8D0, 0xFFE8C36A, 0xFFFFB347, 0xFFC77DFF};

    // group: 索引 GROUP_COLORS
    private record BondRow(String nameKey, String[] members, int[] tierCounts, String[] effects, double[] values,
            int have, int tier, int group, double prismaticMult) {}

    private static List<BondRow> bondRows() {
        // bondRows, comboRows and comboStackCount all make this version check; whichever runs
        // first after a data change rebuilds all three caches at once.
        if (ClientDataStore.dataVersion != cachedComboVer) rebuildComboCache();
        return cachedBonds;
    }

    // tiered: true = 递进阶段式羁绊；source: "aram" / "niyuan" / null
    private record ComboRow(boolean tiered, int rowIdx, int have, int total, int tier, int[] tierCounts,
            String[] effects, double[] values, String nameKey, String source, String[] members, double prismaticMult) {}

    private static List<ComboRow> comboRows() {
        if (ClientDataStore.dataVersion != cachedComboVer) rebuildComboCache();
        return cachedComboRows;
    }

    private static int comboStackCount() {
        if (ClientDataStore.dataVersion != cachedComboVer) rebuildComboCache();
        return cachedComboStack;
    }

    private static void rebuildComboCache() {
        // The version is recorded before the rebuild, so the other two accessors skip rebuilding
        // in the same frame.
        cachedComboVer = ClientDataStore.dataVersion;
        // 已持有成员的羁绊各占一行。
        List<ComboRow> out = new ArrayList<>();
        Set<String> owned = new HashSet<>();
        // Owned hexes are reduced to a set of ids for the ownedCount and tierOf lookups.
        for (PlayerData.HexEntry h : ClientDataStore.hexes) owned.add(h.id);
        List<ComboRegistry.ResolvedCombo> rcs = ComboRegistry.resolvedAll();
        List<BondRow> bonds = new ArrayList<>();
        for (ComboRegistry.ResolvedCombo rc : rcs) {
            int have = ComboRegistry.ownedCount(rc, owned);
            int tier = ComboRegistry.tierOf(rc, owned);
            // Group 4 is tagged "aram", which colours its combo name, and group 3 is tagged
            // "niyuan"; other groups get no source.
            String source = (rc.group() == 4) ? "aram" : ((rc.group() == 3) ? "niyuan" : null);
            // The overview only lists combos with at least one owned member, while the bond
            // catalog below gets every resolved combo.
            if (have > 0) {
                out.add(new ComboRow(true, 0, have, rc.members().length, tier, rc.tierCounts(), rc.effects(), rc.values(), rc.nameKey(), source, rc.members(), rc.prismaticMult()));
            }
            bonds.add(new BondRow(rc.nameKey(), rc.members(), rc.tierCounts(), rc.effects(), rc.values(), have, tier, rc.group(), rc.prismaticMult()));
        }
        cachedComboRows = out;
        cachedBonds = bonds;
        int n = 0;
        // Counted from the same hex list as the combo rows, so it changes together with
        // dataVersion.
        for (PlayerData.HexEntry h : ClientDataStore.hexes) if (ComboRegistry.STACK_HEXES.contains(h.id)) n++;
        cachedComboStack = n;
    }

    /** Draws one collapsible group panel box. */
    private void drawGroupBox(GuiGraphics g, int y, int height) {
        // A translucent fill plus four 1 px borders over cx()+2..cx()+230, the same frame that
        // renderForge draws around its groups.
        g.m_280509_(cx() + 2, y, cx() + 230, y + height, 0x180A1A2E);
        g.m_280509_(cx() + 2, y, cx() + 230, y + 1, 0xFF30466B);
        g.m_280509_(cx() + 2, y + height - 1, cx() + 230, y + height, 0xFF30466B);
        g.m_280509_(cx() + 2, y, cx() + 3, y + height, 0xFF30466B);
        g.m_280509_(cx() + 229, y, cx() + 230, y + height, 0xFF30466B);
    }

    // ---- ③ 羁绊图鉴页：分组渲染 + 命中档位数 + 等级高亮 ----
    private int maxBondScroll() {
        List<BondRow> rows = bondRows();
        // Adds 6 lines on top of the rows to leave room for group headers, one per GROUP_COLORS
        // entry. With 20 bonds: 26 * 14 - 186 = 178 px of scroll.
        int lineCount = rows.size() + 6; 
        return Math.max(0, lineCount * 14 - 186);
    }

    private void renderBonds(GuiGraphics g, int y) {
        g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.bonds_title"), cx() + 4, y + 36, 0xFF9FE4FF, false);
        g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.bonds_hint"), cx() + 4, y + 48, 0xFF6FA8FF, false);
        
        int top = y + 62;
        List<BondRow> rows = bondRows();
        int ms = maxBondScroll();
        // Clamped here as well, because the bond list can shrink after a rebuild while bondScroll
        // keeps its old value.
        if (bondScroll > ms) bondScroll = ms;
        
        int line = 0;
        int lastGroup = -1;
        for (BondRow br : rows) {
            // A header is emitted whenever the group differs from the previous row, so rows of one
            // group have to be next to each other to share a single header.
            if (br.group != lastGroup) {
                int gy = top + line * 14 - bondScroll;
                lastGroup = br.group;
                // Lines are drawn only within top-14..top+186; lines outside still advance line,
                // so the positions of later rows stay correct.
                if (gy >= top - 14 && gy <= top + 186) {
                    g.m_280509_(cx() + 4, gy, cx() + 226, gy + 13, 0x33000000);
                    g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.bonds_group" + br.group), cx() + 6, gy + 1, GROUP_COLORS[br.group], false);
                }
                line++;
            }
            int ry = top + line * 14 - bondScroll;
            line++;
            if (ry >= top - 14 && ry <= top + 186) {
                boolean maxTier = br.tier >= br.tierCounts().length;
                boolean prismaticRow = maxTier && br.prismaticMult() > 1.0;
                boolean ownedAny = br.have > 0;

                String status = prismaticRow ? Component.m_237115_("cyvalix.gui.combo.prismatic").getString() : (br.have + "/" + br.members().length);
                Component name = Component.m_237115_(br.nameKey());
                if (prismaticRow) name = name.m_6881_().m_130938_(st -> st.m_178520_(0xFFC77DFF));
                else if (!ownedAny) name = name.m_6881_().m_130938_(st -> st.m_178520_(0xFF5A6A90));
                else name = name.m_6881_().m_130938_(st -> st.m_178520_(TIER_COLORS[Math.max(0, Math.min(br.tier - 1, TIER_COLORS.length - 1))]));
                // The plain name is trimmed one character at a time until it measures 150 px or
                // less, keeping at least one character; no ellipsis is added.
                String nameStr = Component.m_237115_(br.nameKey()).getString();
                // 长名逐字截断到 150px 以内
                while (HexFonts.ui().m_92895_(nameStr) > 150 && nameStr.length() > 1) nameStr = nameStr.substring(0, nameStr.length() - 1);
                // Colour precedence: prismatic first, then an unowned dim colour, then the tier
                // colour clamped as in the overview.
                int rowColor = prismaticRow ? 0xFFC77DFF : (ownedAny ? TIER_COLORS[Math.max(0, Math.min(br.tier - 1, TIER_COLORS.length - 1))] : 0xFF5A6A90);
                g.m_280056_(HexFonts.ui(), nameStr, cx() + 6, ry + 1, rowColor, false);
                int statusW = HexFonts.ui().m_92895_(status);
                // The status is right-aligned to cx()+226, leaving about 70 px between it and the
                // 150 px name.
                g.m_280056_(HexFonts.ui(), status, cx() + 226 - statusW, ry + 1, prismaticRow ? 0xFFC77DFF : (ownedAny ? 0xFFE8C36A : 0xFF5A6A90), false);
                
                // Any column counts here, because each bond takes a full row.
                int hc = hoverColumn(hoverX, hoverY, ry);
                if (hc != 0) {
                    List<Object> tip = new ArrayList<>();
                    
                    tip.add(Component.m_237115_(br.nameKey()).m_130938_(st -> st.m_178520_(0xFFFFD28C)));
                    
                    if (br.members().length > 0) {
                        StringBuilder members = new StringBuilder();
                        int per = 0;
                        for (int mi = 0; mi < br.members().length; mi++) {
                            if (per > 0) members.append("  ");
                            members.append(Component.m_237115_("cyvalix.hextech." + br.members()[mi] + ".name").getString());
                            if (++per == 4) { tip.add(Component.m_237113_(members.toString()).m_130938_(st -> st.m_178520_(0xFFAAB6D8))); members.setLength(0); per = 0; }
                        }
                        if (members.length() > 0) tip.add(Component.m_237113_(members.toString()).m_130938_(st -> st.m_178520_(0xFFAAB6D8)));
                    }
                    
                    for (int t = 0; t < br.tierCounts().length; t++) {
                        boolean capTier = "stack_cap_tier".equals(br.effects()[t]);
                        String en = Component.m_237115_("cyvalix.effect." + br.effects()[t]).getString();
                        int pct = (int) Math.round(br.values()[t] * 100);
                        String val = capTier ? capTierText(br.values()[t]) : signPct(pct);
                        
                        int slotColor = t < br.tier ? 0xFFFFD700 : 0xFFAAB6D8;
                        tip.add(new HexFonts.ColLine(
                                new String[]{ Component.m_237110_("cyvalix.gui.tier_no", t + 1).getString(), Component.m_237110_("cyvalix.gui.tier_pieces", br.tierCounts()[t]).getString(), en, val },
                                slotColor));
                    }
                    
                    // Same "pieces to next tier" math as the overview tooltip, guarded by
                    // !maxTier.
                    if (!maxTier) tip.add(Component.m_237113_(Component.m_237110_("cyvalix.gui.tier_next", br.tierCounts()[br.tier()] - br.have, br.tier() + 1).getString()).m_130938_(st -> st.m_178520_(0xFFFF6B6B)));
                    if (prismaticRow) tip.add(Component.m_237113_(Component.m_237115_("cyvalix.gui.combo.prismatic_bonus").getString()).m_130938_(st -> st.m_178520_(0xFFC77DFF)));
                    
                    hoverTip = tip;
                }
            }
        }
    }

    // ---- recharge page: material gem / coin exchange ----
    private void renderRecharge(GuiGraphics g, int y) {
        // Called with y equal to cy(), so these labels line up with the buttons that initRecharge
        // placed relative to cy().
        g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.recharge_title"), cx() + 4, y + 36, 0xFF9FE4FF, false);
        g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.recharge_rate"), cx() + 4, y + 48, 0xFF6FA8FF, false);
        g.m_280509_(cx() + 4, y + 58, cx() + 228, y + 59, 0x33505F88);
        // group labels only (buttons are created in initRecharge). 6 materials × 5 counts,
        // spaced so labels + the row of exchange buttons both fit the panel.
        int[] tcols = {0xFF55FF55, 0xFFFF8C00, 0xFFD8D8D8, 0xFFFFD700, 0xFF4DE6FF, 0xFFC77DFF};
        int ly = y + 64;
        for (int m = 0; m < 6; m++) {
            // Labels sit at y+64+m*30, 15 px above their buttons; cyvalix.gui.recharge_m0..m5 must
            // follow the material order.
            g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.recharge_m" + m), cx() + 4, ly, tcols[m], false);
            ly += 30;
        }
        // At y+250, 10 px above the coin buttons at cy()+260.
        g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.recharge_coin_label"), cx() + 4, y + 64 + 180 + 6, 0xFFFFD700, false);
        // hint below the coin row
        g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.recharge_hint"), cx() + 4, y + 64 + 180 + 34, 0xFF5A6A90, false);
    }

    /** 0 不在数值列；1 左列(x<cx+115)；2 右列(x>=cx+115)。rowY 为该行文本 y。
     *  叠加 Y 边界：超出内容区（板内滚出视口、含滚动隐藏项）则不弹（防幽灵悬停）。 */
    private int hoverColumn(int mx, int my, int rowY) {
        // The mouse has to lie inside the band set in renderScaled, cy()+60..cy()+H-34.
        if (my < hoverClipTop || my > hoverClipBottom) return 0;      // 悬停点在内容区外（列表顶部文字/底部按钮）
        // The whole row has to lie inside the band as well, so rows partly scrolled under the clip
        // never show a tooltip.
        if (rowY < hoverClipTop || rowY + HEX_ROW_H > hoverClipBottom) return 0; // 行超出板内可视区
        // The row band runs from rowY-1 to rowY+13.
        if (my < rowY - 1 || my > rowY + HEX_ROW_H) return 0;          // 悬停须在行上
        // The left column covers cx()+4..cx()+114 and the right column cx()+115..cx()+226;
        // anything else returns 0.
        if (mx >= cx() + 4 && mx < cx() + 115) return 1;
        if (mx >= cx() + 115 && mx <= cx() + 226) return 2;
        return 0;
    }

    /**
     * Null gives an empty string, and only one leading "+" is removed; a "-" sign is kept.
     */
    private static String stripSign(String s) {
        if (s == null) return "";
        return s.startsWith("+") ? s.substring(1) : s;
    }
    /** 属性面板单行：两列，每列 名 在左、值在名后固定偏移。idx = 行序号，列 = idx%2。 */
    private void drawAttrRow(GuiGraphics g, int top, int idx, Component name, String value) {
        drawAttrRow(g, top, idx, name, value, 0xFFFFFFFF);
    }
    /** 截断 Component 到 maxWidth 宽，超出加 …。 */
    private Component ellipsize(Font font, Component text, int maxWidth) {
        // Text that already fits is returned unchanged, with its style.
        if (font.m_92852_(text) <= maxWidth) return text;
        int ellW = font.m_92895_("…");
        // Space for "…" is taken off first, so the clipped text plus the ellipsis stays within
        // maxWidth; the result is rebuilt from plain text and loses the original style.
        FormattedText clipped = font.m_92854_(text, maxWidth - ellW);
        return Component.m_237113_(clipped.getString() + "…");
    }
    private void drawAttrRow(GuiGraphics g, int top, int idx, Component name, String value, int valueColor) {
        Font font = HexFonts.ui();
        // Even idx is the left column at cx()+6 and odd idx the right column at cx()+118; idx / 2
        // picks the row.
        int colX = cx() + 6 + ((idx % 2 == 0) ? 0 : 112);
        int row = idx / 2;
        // Names are limited to 62 px so they end before the value at colX+66; values are limited
        // to 44 px, so the right column ends near cx()+228.
        Component safeName = ellipsize(font, name, 62);
        Component safeValue = ellipsize(font, Component.m_237113_(value), 44);
        g.m_280614_(font, safeName, colX, top + row * ROW_H, 0xFFAAB6D8, false);
        // Name and value share a row y; the value colour can be set by the caller, while names
        // always use the muted colour.
        g.m_280614_(font, safeValue, colX + 66, top + row * ROW_H, valueColor, false);
    }

    /** 分组小标题（占一整行）。 */
    private void drawSectionTitle(GuiGraphics g, int top, int idx, Component name) {
        // Drawn at the left column's x for row idx / 2. The callers advance idx by 2 after
        // calling, so the title takes the whole row.
        int row = idx / 2;
        g.m_280614_(HexFonts.ui(), name, cx() + 6, top + row * ROW_H, 0xFF9FE4FF, false);
    }

    /** 盒子标题行（点击折叠）：整行可点，显示折叠指示。 */
    private void drawBoxHeader(GuiGraphics g, int top, int boxIdx, Component name) {
        g.m_280614_(HexFonts.ui(), name, cx() + 6, top + 3, 0xFF9FE4FF, false);
        String indicator = boxCollapsed[boxIdx] ? "▶" : "▼";
        g.m_280056_(HexFonts.ui(), indicator, cx() + 216, top + 3, 0xFF9FE4FF, false);
        // The hitbox covers the full box width and 14 px from the box top, and stores boxIdx so
        // m_6375_ can flip the matching boxCollapsed entry.
        titleHitboxes.add(new int[]{cx() + 2, top, cx() + 230, top + 14, boxIdx});
    }
    /** 锚点跳转栏：渲染 4 个分组标签，点击滚到对应盒。 */
    private void drawAnchors(GuiGraphics g, int y) {
        Font font = HexFonts.ui();
        int anchorY = y + 36;
        int slotW = 44;
        // Four labels at cx()+48 + i*44 on the same line as the overview title, each with a 44 px
        // wide hitbox that stores its group index.
        int startX = cx() + 48;
        for (int i = 0; i < ANCHOR_GROUP_KEYS.length; i++) {
            int ax = startX + i * slotW;
            Component label = Component.m_237115_("cyvalix.gui." + ANCHOR_GROUP_KEYS[i]);
            // A collapsed group's anchor is drawn in the dimmer colour.
            int color = boxCollapsed[i] ? 0xFF8A94B0 : 0xFF9FE4FF;
            g.m_280614_(font, label, ax, anchorY, color, false);
            anchorHitboxes.add(new int[]{ax, anchorY - 2, ax + slotW, anchorY + 10, i});
        }
    }

    private static final String[] ANCHOR_GROUP_KEYS = {
        "group_base", "group_hidden", "group_stack", "group_combo"
    };

    /**
     * 折叠框实高（标题+内容+边距），用于滚动跳转与总高计算；按实际绘制结构（2 列）计算。
     */
    private int boxHeight(int i) {
        // Heights follow 14 header + rows*14 + 4 padding, and boxes with nothing to show return 0
        // so that callers skip them.
        switch (i) {
            case 0: {
                if (boxCollapsed[0]) return 14;
                int contentRows = (ATTR_KEYS.length - MINOR_KEYS.length) / 2;
                contentRows += 1; // 次要属性标题行
                if (!minorCollapsed) contentRows += (MINOR_KEYS.length + 1) / 2;
                // Expanded: 3 main rows + 1 title + (3 + 1) / 2 = 2 minor rows = 6, giving 14 + 84
                // + 4 = 102. With the minor rows collapsed it is 74.
                return 14 + contentRows * 14 + 4;
            }
            case 1: {
                List<String[]> hidden = hiddenRows();
                if (hidden.isEmpty()) return 0;
                if (boxCollapsed[1]) return 14;
                // One header-offset row plus ceil(n / 2); 5 hidden rows give 1 + 3 = 4 rows, which
                // is 74 px.
                int rows = 1 + (hidden.size() + 1) / 2;
                return 14 + rows * 14 + 4;
            }
            case 2: {
                List<PlayerData.HexEntry> hx = stackableHexes();
                List<PlayerData.EquipEntry> eq = stackableEquips();
                boolean battle = battleStackCount() > 0;
                if (hx.isEmpty() && eq.isEmpty() && !battle) return 0;
                if (boxCollapsed[2]) return 14;
                // Each non-empty section adds a title row plus ceil(n / 2) entry rows.
                int hexRows = hx.isEmpty() ? 0 : (1 + (hx.size() + 1) / 2);
                int eqRows = eq.isEmpty() ? 0 : (1 + (eq.size() + 1) / 2);
                int bRows = battle ? (1 + (battleStackCount() + 1) / 2) : 0;
                return 14 + (hexRows + eqRows + bRows) * 14 + 4;
            }
            default: {
                List<ComboRow> cr = comboRows();
                boolean tier = comboStackCount() >= 2;
                if (cr.isEmpty() && !tier) return 0;
                if (boxCollapsed[3]) return 14;
                // Rows are counted as ceil(size / 2) over all combo rows; the tier row adds one
                // more line when at least 2 stack hexes are owned.
                int memberLines = (cr.size() + 1) / 2;
                int tierLines = tier ? 1 : 0;
                return 14 + (memberLines + tierLines) * 14 + 4;
            }
        }
    }

    /** 跳到第 i 个分组的顶部（设置 attrScroll）。 */
    private void scrollToBox(int i) {
        int acc = 0;
        // Adds the heights of earlier non-empty boxes plus their 4 px gaps, then clamps to
        // maxAttrScroll. If box 1 is empty, box 2 starts at 102 + 4 = 106.
        for (int k = 0; k < i; k++) { int h = boxHeight(k); if (h > 0) acc += h + 4; }
        attrScroll = Math.max(0, Math.min(acc, maxAttrScroll()));
    }

    /** 紧凑格式：正数带 '+' 前缀，负数保留 '-'。 */
    private static String signNum(String s) {
        // Null or empty gives "+0", and a value that already has a sign is returned as is.
        if (s == null || s.isEmpty()) return "+0";
        if (s.startsWith("+") || s.startsWith("-")) return s;
        return s.startsWith("-") ? s : ("+" + s);
    }

    /** 百分比变体：signNum(n) + "%"。 */
    private static String signPct(int pct) { return signNum(String.valueOf(pct)) + "%"; }

    /** 封顶档显示：v≤0 → cap_inf，否则 cap_tier(N)。 */
    private static String capTierText(double v) {
        // A value of 0 or below shows the infinite text; a positive value is cut to int, so 3.9
        // shows tier 3.
        if (v <= 0) return Component.m_237115_("cyvalix.unit.cap_inf").getString();
        return Component.m_237110_("cyvalix.unit.cap_tier", (int) v).getString();
    }

    private String fmtEffect(double v, boolean percent) {
        if (v <= 0) return "--";
        if (percent) {
            double p = v * 100.0;
            // One decimal, then trailing zeros and any dangling dot are removed: 0.125 → "12.5" →
            // "+12.5%", and 0.2 → "20.0" → "+20%".
            String s = String.format(Locale.ROOT, "%.1f", p);
            while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
            if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
            return "+" + s + "%";
        }
        // Values that are not percentages use fmt, so 1.5 becomes "+1.5".
        return "+" + fmt(v);
    }

    private static String capText(int cap) {
        // Integer.MAX_VALUE stands for an uncapped stack and shows as "∞".
        return cap >= Integer.MAX_VALUE ? "∞" : String.valueOf(cap);
    }

    private int maxAttrScroll() {
        int scrollH = 0;
        for (int i = 0; i < 4; i++) {
            int h = boxHeight(i);
            if (h > 0) scrollH += h + 4;
        }
        // 视口高度
        int viewH = 198;
        // 198 px is the clip height from y+68 to cy()+H-34. Boxes of 102 + 74 with gaps give 184 -
        // 198 < 0, so there is no scrolling.
        return Math.max(0, scrollH - viewH);
    }

    private int battleStackCount() {
        int n = 0;
        // Counts the same combat-flagged entries that renderOverview collects into battleStacks.
        for (PlayerData.StackEntry bs : ClientDataStore.stacks) if (bs.combat) n++;
        return n;
    }

    private void renderHexes(GuiGraphics g, int y) {
        // count + slot header (hexLimit / occSlots synced from server)
        g.m_280614_(HexFonts.ui(), Component.m_237110_("cyvalix.gui.hex_count", ClientDataStore.hexes.size(), totalHexCount()), cx() + 4, y + 68, 0xFF9FE4FF, false);
        // Integer.MAX_VALUE is shown as "∞".
        String limStr = ClientDataStore.hexLimit >= Integer.MAX_VALUE ? "∞" : String.valueOf(ClientDataStore.hexLimit);
        Component slotText = Component.m_237110_("cyvalix.gui.hex_slot_bar", ClientDataStore.occSlots, limStr);
        // A finite limit that is reached exactly turns the slot text red.
        boolean full = ClientDataStore.hexLimit < Integer.MAX_VALUE && ClientDataStore.occSlots == ClientDataStore.hexLimit;
        int slotW = HexFonts.ui().m_92852_(slotText);
        g.m_280614_(HexFonts.ui(), slotText, cx() + 226 - slotW, y + 68, full ? 0xFFFF6B6B : 0xFFFFD28C, false);

        int top = y + 78;
        // The list area spans y+78..y+256, 178 px, the same value maxHexScroll subtracts.
        int bottom = y + H - 44; // 列表可用高度（为底部按钮留 44px）
        List<PlayerData.HexEntry> list = visibleHexes();
        // ly runs over every entry, including scrolled-off ones, so each entry's y is top +
        // index*13 - hexScroll.
        int ly = top - hexScroll;
        for (PlayerData.HexEntry h : list) {
            HextechDefinition def = ClientDataStore.hexDef(h.id);
            // Entries with no definition still take a row, so the positions agree with
            // maxHexScroll, which counts every visible entry.
            if (def == null) { ly += HEX_ROW_H; continue; }
            // Rows whose text would end above the list top are skipped; the first row past bottom
            // ends the loop.
            if (ly + 8 < top) { ly += HEX_ROW_H; continue; } // 行级裁剪：未到视口跳过
            if (ly > bottom) break; // 超出视口，之后皆不可见

            String rk = def.rarity.key;
            Component name = Component.m_237115_("cyvalix.hextech." + h.id + ".name").m_6881_()
                    .m_130946_("  Lv." + h.level);
            // 堆叠层数：命中层 / 受伤层；超出 permStackCap 时附有效上限
            if (h.stacks > 0 || h.hurtStacks > 0) {
                StringBuilder st = new StringBuilder();
                if (h.stacks > 0) {
                    st.append(Component.m_237110_("cyvalix.unit.stack_inline_x", h.stacks).getString());
                    // When the stack count exceeds permStackCap, the effective cap is appended;
                    // for example 12 stacks with a cap of 10 show both numbers.
                    if (ClientDataStore.permStackCap < h.stacks)
                        st.append(Component.m_237110_("cyvalix.unit.effective_cap", ClientDataStore.permStackCap).getString());
                }
                if (h.hurtStacks > 0) {
                    st.append(Component.m_237110_("cyvalix.unit.stack_inline_hurt", h.hurtStacks).getString());
                    if (ClientDataStore.permStackCap < h.hurtStacks)
                        st.append(Component.m_237110_("cyvalix.unit.effective_cap", ClientDataStore.permStackCap).getString());
                }
                name = name.m_6881_().m_130946_(st.toString());
            }
            g.m_280614_(HexFonts.ui(), name, cx() + 6, ly, rarityColor(rk), false);
            // 来源标签：非 vanilla 条目在名称旁标示
            String src = HextechRegistry.sourceOf(h.id);
            if (!"vanilla".equals(src)) {
                // The source tag goes 4 px after the full name (level and stacks included) and is
                // left out when it would pass cx()+226.
                int tagX = cx() + 6 + HexFonts.ui().m_92852_(name) + 4;
                Component tag = HextechRegistry.sourceDisplayName(src);
                if (tagX + HexFonts.ui().m_92852_(tag) <= cx() + 226) {
                    g.m_280614_(HexFonts.ui(), tag, tagX, ly, "tacz".equals(src) ? 0xFF4DE6FF : 0xFFFFD700, false);
                }
            }
            // This hover test does not go through hoverColumn; the row band is ly-1..ly+11 across
            // cx()+4..cx()+210.
            if (hoverX >= cx() + 4 && hoverX <= cx() + 210 && hoverY >= ly - 1 && hoverY <= ly + HEX_ROW_H - 2) {
                java.util.List<Object> tip = new java.util.ArrayList<>();
                tip.add(name.m_6881_().m_130938_(c -> c.m_178520_(rarityColor(rk))));
                tip.add(Component.m_237115_("cyvalix.rarity." + rk).m_130938_(c -> c.m_178520_(rarityColor(rk))));
                if (def != null && !def.theme.isEmpty()) {
                    tip.add(Component.m_237110_("cyvalix.theme.label",
                            Component.m_237115_("cyvalix.theme." + def.theme)).m_130938_(c -> c.m_178520_(0xFF8FA6C8)));
                }
                tip.add(Component.m_237115_("cyvalix.hextech." + h.id + ".desc"));
                // 叠层标签后缀（StackTagKeys）
                String tagSuffix = StackTagKeys.tooltipSuffix(ClientDataStore.hexDef(h.id), Minecraft.m_91087_().f_91066_.f_92075_.startsWith("zh"));
                if (tagSuffix != null) {
                    tip.add(Component.m_237113_(tagSuffix).m_130938_(c -> c.m_178520_(0xFF8FA6C8)));
                }
                // 来源标签：非 vanilla 条目在悬浮中标注来源
                if (!"vanilla".equals(src)) {
                    tip.add(Component.m_237110_("cyvalix.gui.source_tag",
                            HextechRegistry.sourceDisplayName(src)).m_130938_(c -> c.m_178520_(0xFF4DE6FF)));
                }
                hoverTip = tip;
            }
            ly += HEX_ROW_H;
        }
        if (list.isEmpty()) {
            g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.cat_empty"), cx() + 6, top + 4, 0xFF5A6A90, false);
        }
    }

    /** Owned hexes filtered by 当前分类 (cat 0 = 全部). */
    private List<PlayerData.HexEntry> visibleHexes() {
        // Category 0 returns ClientDataStore.hexes itself, so callers must not change the returned
        // list.
        if (hexCat == 0) return ClientDataStore.hexes; // 全部：直接返回源列表，零拷贝
        // 缓存：分类或持有集未变则复用，避免每帧/滚轮重建列表
        if (cachedVisible != null && cachedVisCat == hexCat && cachedVisVersion == ClientDataStore.dataVersion)
            return cachedVisible;
        // Hexes whose definition is missing locally are dropped from filtered views, while
        // category 0 still shows them as empty rows.
        List<PlayerData.HexEntry> out = new ArrayList<>();
        for (PlayerData.HexEntry h : ClientDataStore.hexes) {
            HextechDefinition def = ClientDataStore.hexDef(h.id);
            if (def == null) continue;
            if (hexCategoryOf(h.id, def) != hexCat) continue;
            out.add(h);
        }
        cachedVisible = out; cachedVisCat = hexCat; cachedVisVersion = ClientDataStore.dataVersion;
        return out;
    }

    /** Total registered hexes in the current category (cached, for the count header). */
    private int totalHexCount() {
        // With no filter the total is just the registry size, and the cache is not touched.
        if (hexCat == 0) return ClientDataStore.hexRegistryCache.size();
        int regSize = ClientDataStore.hexRegistryCache.size();
        // A match on category, dataVersion and registry size reuses the last count without
        // scanning the registry.
        if (cachedTotalCat == hexCat && cachedTotalVersion == ClientDataStore.dataVersion && cachedTotalRegSize == regSize)
            return cachedTotal;
        int n = 0;
        for (HextechDefinition d : ClientDataStore.hexRegistryCache.values()) if (hexCategoryOf(d.id, d) == hexCat) n++;
        cachedTotal = n; cachedTotalCat = hexCat; cachedTotalVersion = ClientDataStore.dataVersion; cachedTotalRegSize = regSize;
        return n;
    }

    /** Bucket a hex into a HEX_CATS index: event prefixes / id first, then category, then effect keys. */
    private static int hexCategoryOf(String id, HextechDefinition def) {
        // 先按事件前缀与 id 归入枪械/附魔/挖掘
        String idl = id.toLowerCase(Locale.ROOT);
        // event is a comma-separated list of tokens such as "tacz_power:0.1"; a null definition or
        // event is treated as "", and splitting that gives one empty token.
        String ev = (def != null && def.event != null) ? def.event : "";
        // First pass: the prefix of any token wins, in the order gun, enchant, mining.
        // "regen:1,tacz_power:0.1" gives 5 even though regen comes first.
        for (String tok : ev.split(",")) {
            int ci = tok.indexOf(':');
            String ek = (ci > 0 ? tok.substring(0, ci) : tok).trim();
            if (ek.startsWith("tacz_")) return 5;          // 枪械
            if (ek.startsWith("enchant_")) return 6;       // 附魔
            if (ek.startsWith("mining_")) return 7;        // 挖掘
        }
        // Next come id substrings, checked case-insensitively after the event prefixes.
        if (idl.contains("tacz")) return 5;
        if (idl.contains("enchant")) return 6;             // id 子串兜底
        if (idl.contains("mining") || idl.contains("miner")) return 7;
        if (idl.contains("firework")) return 8;            // 趣味：烟花
        // 仅看首段效果键，避免后续键串类
        String firstSeg = ev; int fci = ev.indexOf(',');
        // Only the first token is checked for firework here, so a firework effect later in the
        // list does not pull the hex into fun.
        if (fci > 0) firstSeg = ev.substring(0, fci);
        int fcol = firstSeg.indexOf(':');
        String firstEk = (fcol > 0 ? firstSeg.substring(0, fcol) : firstSeg).trim();
        if ("firework".equals(firstEk)) return 8;
        // 类别直接定桶
        if (def != null && !def.category.isEmpty()) {
            // An explicit category that is listed decides the bucket; unknown categories map to 0
            // and fall through to the effect-key scan.
            int c = switch (def.category) {
                case "melee", "ranged", "spell", "elemental" -> 1;
                case "sustain", "abyss", "summon" -> 2;
                case "stacking", "profession", "equip", "mobility" -> 3;
                case "economy" -> 4;
                case "mining" -> 7;
                case "utility", "dimension" -> 8;
                default -> 0;
            };
            // c is never negative here; 0 is the only value that falls through.
            if (c > 0) return c;
        }
        // 否则逐项看事件效果键（逗号拆开）
        for (String tok : ev.split(",")) {
            int ci = tok.indexOf(':');
            String ek = (ci > 0 ? tok.substring(0, ci) : tok);
            if (ek.startsWith("enchant_")) return 6;
            if (ek.startsWith("mining_")) return 7;
            if (ek.startsWith("tacz_")) return 5;
            // Tokens are matched exactly; "-1" means not listed, and the loop moves on to the
            // stack_attr check and then to the next token.
            int c = switch (ek) {
                case "crit", "crit_damage", "full_hp_crit", "melee_power", "ranged_power",
                     "execute", "echo", "fire_chain", "frost_bite", "rampage", "twin_shot",
                     "counter", "thorns", "kill_streak", "low_hp_power",
                     "night_power", "boss_power", "vamp_rage", "potion_strength",
                     "splash", "fire_resist", "fire_warden" -> 1;                              // 输出
                case "regen", "kill_heal", "lifesteal", "overshield", "shield_low", "death_defy",
                     "arcane_shield", "surge", "cleanse", "food_on_kill", "food_on_hit",
                     "last_stand" -> 2;                                                       // 生存
                case "xp_bonus", "xp_drop", "jump", "mobi_power", "stack_growth", "stack_chance",
                     "equip_count_atk", "equip_count_armor", "equip_count_hp", "slot_boost" -> 3;  // 成长
                case "coin_bonus", "bounty", "gold_gamble", "gold_punch", "loot_bonus", "loot_double" -> 4;  // 经济
                case "firework", "dice_forge", "potion_random", "random_loot" -> 8;            // 趣味
                default -> -1;
            };
            if (c > 0) return c;
            // stack_attr*：按属性参数分流——生命归生存，攻击归战斗
            if (ek.startsWith("stack_attr")) {
                // The attribute is the text between the first and second colon:
                // "stack_attr3:hp:0.5" gives "hp" → survive. A token with no colons gives "" and
                // matches nothing.
                int ci2 = tok.indexOf(':', ci + 1);
                String attr = ci2 > 0 ? tok.substring(ci + 1, ci2) : "";
                if ("hp".equals(attr) || "max_health".equals(attr)) return 2;
                if ("atk".equals(attr) || "attack_damage".equals(attr)) return 1;
            }
        }
        // A hex that no rule matches lands in combat.
        return 1; // 未归类默认归战斗
    }

    /** Clamp hex-list scroll to its content. */
    private int maxHexScroll() {
        // The list viewport is 178 px; 20 visible hexes give 20*13 - 178 = 82 px of scroll.
        return Math.max(0, visibleHexes().size() * HEX_ROW_H - 178);
    }

    /** 点击 (x,y) 是否落入矩形 hb [x1,y1,x2,y2]。 */
    private static boolean insideHitbox(int x, int y, int[] hb) {
        // Edges are inclusive, so a header box ending at top+14 also catches a click on the next
        // row's first pixel line.
        return x >= hb[0] && x <= hb[2] && y >= hb[1] && y <= hb[3];
    }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Only left clicks on the overview are handled here; every other click goes straight to
        // super.
        if (tab == TAB_OVERVIEW && btn == 0) {
            double s = uiScale();
            // The hitboxes were stored in scaled GUI space, so the raw mouse position is divided
            // by uiScale before testing.
            int lx = (int)(mx / s), ly = (int)(my / s);
            // 锚点
            for (int[] hb : anchorHitboxes) if (insideHitbox(lx, ly, hb)) { scrollToBox(hb[4]); return true; }
            // 次要属性（优先，避免被 base 盒吞）
            if (minorHitbox != null && insideHitbox(lx, ly, minorHitbox)) { minorCollapsed = !minorCollapsed; return true; }
            // 分组标题
            for (int[] hb : titleHitboxes) if (insideHitbox(lx, ly, hb)) { boxCollapsed[hb[4]] = !boxCollapsed[hb[4]]; return true; }
        }
        // Clicks that hit no overview box, including all button presses, reach super.m_6375_ with
        // the coordinates as received.
        return super.m_6375_(mx, my, btn);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // One wheel notch moves forge content by 12 px, clamped to 0..maxForgeScroll(); returning
        // true keeps the event from reaching super.
        if (tab == TAB_FORGE) { forgeScroll = Math.max(0, Math.min(maxForgeScroll(), forgeScroll - (int) Math.round(delta * 12))); return true; }
        // One notch moves the hex list by one 13 px row.
        if (tab == TAB_HEXES) { hexScroll = Math.max(0, Math.min(maxHexScroll(), hexScroll - (int) Math.round(delta * 13))); return true; }
        if (tab == TAB_BONDS) { bondScroll = Math.max(0, Math.min(maxBondScroll(), bondScroll - (int) Math.round(delta * 14))); return true; }
        if (tab == TAB_OVERVIEW) { attrScroll = Math.max(0, Math.min(maxAttrScroll(), attrScroll - (int) Math.round(delta * ROW_H))); return true; }
        // The equip tab scrolls only in gallery mode; in slot view the event falls through to
        // super.
        if (tab == TAB_EQUIP && equipGallery) { galleryScroll = Math.max(0, Math.min(maxGalleryScroll(), galleryScroll - (int) Math.round(delta * 13))); return true; }
        // 坐标按 uiScale 换算后交给上层
        return super.m_6050_(mouseX / uiScale(), mouseY / uiScale(), delta);
    }

    // ---- forging page: forged modifiers grouped by tier (basic/gold/prismatic) ----
    // Only tiers that hold forges render.
    private static class ForgeGroup {
        /**
         * items hold {display name with ×count, source tag or null, stat key}; renderForge casts
         * the three slots back to String.
         */
        final String tierKey; final int color; final int tierIdx; final java.util.List<Object[]> items = new java.util.ArrayList<>(); // {name, sourceTag, stat}
        ForgeGroup(String t, int c, int ti) { tierKey = t; color = c; tierIdx = ti; }
    }
    private void renderForge(GuiGraphics g, int y) {
        // header: X/max（maxForges≤0 时显示「已锻造 N 件」）
        String forgeText = ClientDataStore.maxForges <= 0
                ? Component.m_237110_("cyvalix.gui.forge_done", ClientDataStore.forgesUsed).getString()
                : Component.m_237110_("cyvalix.gui.forge_count", ClientDataStore.forgesUsed, ClientDataStore.maxForges).getString();
        // maxForges of 0 or below shows only the used count instead of used/max.
        g.m_280056_(HexFonts.ui(), forgeText, cx() + 4, y + 36, 0xFF9FE4FF, false);
        g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.forged"), cx() + 4, y + 76, 0xFF9FE4FF, false);

        java.util.List<ForgeGroup> groups = forgeGroups();
        // No forged entries shows a single "--" and returns before the scissor is set up, so there
        // is nothing to pop.
        if (groups.isEmpty()) {
            g.m_280056_(HexFonts.ui(), "--", cx() + 6, y + 91, 0xFF3A4668, false);
            return;
        }
        // The content runs from y+88 to y+234 (146 px), the same value maxForgeScroll subtracts.
        int top = y + 88, bottom = y + H - 66;
        double s = uiScale();
        // The clip starts 12 px higher than top, at the "forged" label line.
        g.m_280588_((int)((cx() + 2) * s), (int)((y + 76) * s),
                        (int)((cx() + 232) * s), (int)((y + H - 62) * s));
        int ly = top - forgeScroll;
        for (ForgeGroup grp : groups) {
            // Two columns: 3 items give 2 rows and groupH = 16 + 26 + 4 = 46, and the next group
            // starts 6 px lower.
            int rows = (grp.items.size() + 1) / 2; // 两列
            int groupH = 16 + rows * 13 + 4;
            // A group that is fully above the viewport is skipped while still adding its height,
            // so later groups keep their positions.
            if (ly + groupH < top) { ly += groupH + 6; continue; }
            if (ly > bottom) break;
            // group box + accent rail + tier title (colored by tier) + count
            g.m_280509_(cx() + 2, ly, cx() + 230, ly + groupH, 0x180A1A2E);
            g.m_280509_(cx() + 2, ly, cx() + 230, ly + 1, 0xFF30466B);
            g.m_280509_(cx() + 2, ly + groupH - 1, cx() + 230, ly + groupH, 0xFF30466B);
            g.m_280509_(cx() + 2, ly, cx() + 3, ly + groupH, 0xFF30466B);
            g.m_280509_(cx() + 229, ly, cx() + 230, ly + groupH, 0xFF30466B);
            g.m_280509_(cx() + 3, ly + 3, cx() + 5, ly + 13, grp.color);
            Component tierNameC = Component.m_237115_("cyvalix.forge.tier." + grp.tierKey);
            g.m_280614_(HexFonts.ui(), tierNameC, cx() + 8, ly + 3, grp.color, false);
            // 档位加成倍数 ×N，位于档名右侧
            double tierMultV = HextechRegistry.tierMult(grp.tierIdx);
            String multStr = "×" + fmt(tierMultV);
            g.m_280614_(HexFonts.ui(), Component.m_237113_(multStr),
                cx() + 8 + HexFonts.ui().m_92852_(tierNameC) + 5, ly + 3, 0xFF7FD8FF, false);
            g.m_280614_(HexFonts.ui(), Component.m_237113_(Component.m_237110_("cyvalix.unit.count_items", grp.items.size()).getString()), cx() + 178, ly + 3, 0xFF6A7B96, false);
            for (int i = 0; i < grp.items.size(); i++) {
                Object[] it = grp.items.get(i);
                // Even items go left at cx()+6 and odd items right at cx()+118; rows are 13 px
                // apart from ly+17.
                int colX = cx() + 6 + (i % 2) * 112;
                int iy = ly + 17 + (i / 2) * 13;
                // Single items above or below the viewport are skipped inside a group that is only
                // partly visible.
                if (iy < top) continue;
                if (iy > bottom) break;
                // 名称后追加来源标签（有则显示）
                String nameStr = (String) it[0];
                g.m_280056_(HexFonts.ui(), nameStr, colX, iy, 0xFFAAB6D8, false);
                String tagStr = (String) it[1];
                if (tagStr != null) {
                    Component tagC = HextechRegistry.sourceDisplayName(tagStr);
                    int tagX = colX + HexFonts.ui().m_92895_(nameStr) + 4;
                    // The source tag is drawn only when it still fits within 110 px of its column
                    // start.
                    if (tagX + HexFonts.ui().m_92852_(tagC) <= colX + 110) {
                        g.m_280614_(HexFonts.ui(), tagC, tagX, iy, 0xFF4DE6FF, false);
                    }
                }
                // 悬浮：该条锻造石的实际数值（perLevel × 档位倍数）
                if (hoverX >= colX && hoverX <= colX + 110 && hoverY >= iy - 1 && hoverY <= iy + 12) {
                    java.util.List<Object> tip = new java.util.ArrayList<>();
                    String stat = (String) it[2];
                    // Gives the per-level value × the tier multiplier as text, or "?" when the
                    // stat has no modifier spec.
                    String real = forgeValueText(stat, grp.tierIdx);
                    // 名称/描述由语言模板拼接
                    String tierName = Component.m_237115_("cyvalix.forge.tier." + grp.tierKey).getString();
                    double mult = HextechRegistry.tierMult(grp.tierIdx); // 档位系数 ×N
                    // One decimal with a trailing ".0" removed: 1.5 gives "×1.5" and 2.0 gives
                    // "×2".
                    String multText = "×" + java.lang.String.format(java.util.Locale.ROOT, "%.1f", mult).replaceFirst("\\.0$", "");
                    String nameTpl = Component.m_237115_("cyvalix.forge." + stat + ".name").getString();
                    String descTpl = Component.m_237115_("cyvalix.forge." + stat + ".desc").getString();
                    // The name template has placeholders {name}, {mult}, {displayValue} and
                    // {tierName}; any the template leaves out are simply not filled.
                    tip.add(Component.m_237113_(nameTpl
                        .replace("{name}", nameStr).replace("{mult}", multText)
                        .replace("{displayValue}", real).replace("{tierName}", tierName))
                        .m_130938_(c -> c.m_178520_(grp.color)));
                    tip.add(Component.m_237113_(descTpl
                        .replace("{tierName}", tierName).replace("{displayValue}", real)));
                    // 来源标签：有来源时在悬浮中标注出处
                    if (it[1] != null) {
                        tip.add(Component.m_237110_("cyvalix.gui.source_tag", HextechRegistry.sourceDisplayName((String) it[1])).m_130938_(c -> c.m_178520_(0xFF4DE6FF)));
                    }
                    hoverTip = tip;
                }
            }
            ly += groupH + 6;
        }
        g.m_280618_();
    }

    /**
     * 146 is the content height from y+88 to y+234, matching renderForge.
     */
    private int maxForgeScroll() { return Math.max(0, forgeGroupHeight() - 146); }

    /** 该条锻造石的实际数值文本（perLevel × 档位倍数，按属性格式化）。 */
    private String forgeValueText(String stat, int tier) {
        HextechDefinition.ModSpec m = HextechRegistry.forgeMod(stat);
        // No spec for the stat shows "?".
        if (m == null) return "?";
        double v = m.perLevel * HextechRegistry.tierMult(tier);
        // 百分比类 ×100 显示，最多 2 位小数；其余最多 4 位小数
        if (HextechRegistry.isPercentForgeDisplay(stat)) {
            // Percent stats: 0.015 → "1.50" → "1.5%", and 0.02 → "2.00" → "2%", because the regex
            // removes trailing zeros along with a dangling dot.
            String p = java.lang.String.format(java.util.Locale.ROOT, "%.2f", v * 100).replaceFirst("\\.?0+$", "");
            return p + "%";
        }
        // Other stats keep up to four decimals and at least one: 0.5 → "0.5000" → "0.5", and 2.0 →
        // "2.0000" → "2." → "2.0".
        String s = java.lang.String.format(java.util.Locale.ROOT, "%.4f", v);
        s = s.replaceFirst("0+$", ""); if (s.endsWith(".")) s = s + "0";
        return s;
    }

    private int forgeGroupHeight() {
        int h = 0;
        // Uses the same group height plus 6 px gap as renderForge, so the scroll limit matches the
        // drawn list.
        for (ForgeGroup grp : forgeGroups()) h += 16 + ((grp.items.size() + 1) / 2) * 13 + 4 + 6;
        return h;
    }

    private java.util.List<ForgeGroup> forgeGroups() {
        java.util.List<ForgeGroup> groups = new java.util.ArrayList<>();
        int[] tierColors = {0xFFD8D8D8, 0xFFFFC94A, 0xFFC77DFF};
        // Built from scratch on every call; a tier with no forged entries gets no group, so no
        // header is drawn for it.
        for (int t = 0; t < 3; t++) {
            // 同锻造石(stat)聚合计数，显示为 "×N"
            Map<String, Integer> agg = new LinkedHashMap<>();
            // A LinkedHashMap keeps the order in which each stat is first seen and counts repeats,
            // so two identical forges show as one "×2" item.
            for (PlayerData.ForgeEntry f : ClientDataStore.forges)
                if (f.tier == t) agg.merge(f.stat, 1, Integer::sum);
            if (agg.isEmpty()) continue;
            ForgeGroup grp = new ForgeGroup(TIER_KEYS[t], tierColors[t], t); // tier 真实数值（倍数用）
            for (Map.Entry<String, Integer> e : agg.entrySet()) {
                // 条目显名称；来源标签附存
                String name = Component.m_237115_("cyvalix.forge." + e.getKey() + ".name").getString();
                String tag = HextechRegistry.forgeStatSourceTag(e.getKey());
                // The display string already includes the "×N" count; the raw stat key goes in
                // slot 2 for the tooltip lookup.
                grp.items.add(new Object[]{name + "  ×" + e.getValue(), tag, e.getKey()});
            }
            groups.add(grp);
        }
        return groups;
    }

    // ---- equipment page: 6 slot cells, rarity-colored; hover shows full effect ----
    private void renderEquip(GuiGraphics g, int y) {
        if (equipGallery) { renderEquipGallery(g, y); return; }
        // Slot rows start at y+91 and step 16 px, matching the sell buttons that initEquip placed
        // at cy()+91+i*16.
        int ly = y + 91;
        for (int i = 0; i < PlayerData.MAX_EQUIP; i++) {
            // slot cell box
            g.m_280509_(cx() + 3, ly - 1, cx() + 228, ly + 11, 0x22305080);
            // Slots past the equipment list's size show "--"; their sell buttons still exist.
            if (i < ClientDataStore.equipment.size()) {
                PlayerData.EquipEntry eq = ClientDataStore.equipment.get(i);
                HextechDefinition def = ClientDataStore.equipDef(eq.id);
                // A missing definition falls back to the gold rarity colour and the "◆" icon.
                String rk = def != null ? def.rarity.key : "gold";
                String icon = def != null && def.icon != null ? def.icon : "◆";
                String nm = Component.m_237115_("cyvalix.equip." + eq.id + ".name").getString();
                g.m_280056_(HexFonts.ui(), icon + " " + nm, cx() + 6, ly, rarityColor(rk), false);
                // 来源标签：非 vanilla 装备在名称旁标示
                String src = HextechRegistry.sourceOf(eq.id);
                if (!"vanilla".equals(src)) {
                    int tagX = cx() + 6 + HexFonts.ui().m_92895_(icon + " " + nm) + 4;
                    Component tag = HextechRegistry.sourceDisplayName(src);
                    if (tagX + HexFonts.ui().m_92852_(tag) <= cx() + 228) {
                        g.m_280614_(HexFonts.ui(), tag, tagX, ly, 0xFF4DE6FF, false);
                    }
                }
                // The hover tooltip needs a definition, because it reads def.sell and the tag
                // suffix.
                if (def != null && hoverX >= cx() + 3 && hoverX <= cx() + 228 && hoverY >= ly - 1 && hoverY <= ly + 13) {
                    MutableComponent eqName = Component.m_237115_("cyvalix.equip." + eq.id + ".name").m_6881_();
                    // The level is appended only when it is above 0, unlike the hex list, which
                    // always shows Lv.
                    if (eq.level > 0) eqName = eqName.m_130946_("  Lv." + eq.level);
                    if (eq.stacks > 0) {
                        eqName = eqName.m_130946_(Component.m_237110_("cyvalix.unit.stack_inline_x", eq.stacks).getString());
                        // Stacks above permStackCap get the effective cap appended, as in the hex
                        // list.
                        if (ClientDataStore.permStackCap < eq.stacks)
                            eqName = eqName.m_130946_(Component.m_237110_("cyvalix.unit.effective_cap", ClientDataStore.permStackCap).getString());
                    }
                    java.util.List<Object> tip = new java.util.ArrayList<>();
                    tip.add(eqName.m_130938_(c -> c.m_178520_(rarityColor(rk))));
                    tip.add(Component.m_237115_("cyvalix.equip." + eq.id + ".desc"));
                    // 叠层标签后缀（StackTagKeys）
                    String eqTag = StackTagKeys.tooltipSuffix(def, Minecraft.m_91087_().f_91066_.f_92075_.startsWith("zh"));
                    if (eqTag != null) {
                        tip.add(Component.m_237113_(eqTag).m_130938_(c -> c.m_178520_(0xFF8FA6C8)));
                    }
                    if (def.sell > 0) tip.add(Component.m_237110_("cyvalix.gui.sell_hint", def.sell));
                    // 来源标签：非 vanilla 装备悬浮标注
                    if (!"vanilla".equals(src)) {
                        tip.add(Component.m_237110_("cyvalix.gui.source_tag", HextechRegistry.sourceDisplayName(src)).m_130938_(c -> c.m_178520_(0xFF4DE6FF)));
                    }
                    hoverTip = tip;
                }
            } else {
                g.m_280056_(HexFonts.ui(), "--", cx() + 6, ly, 0xFF3A4668, false);
            }
            ly += 16;
        }
        g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.equip_hint"), cx() + 4, y + H - 100, 0xFF5A6A90, false);
    }

    /** 装备画廊：全部注册装备（列表→悬浮看描述，已/未拥有区分）。 */
    private void renderEquipGallery(GuiGraphics g, int y) {
        java.util.List<String> ids = allEquipIds();
        int ownedCnt = 0;
        // ownedCnt counts gallery ids that have a matching equipment entry, via a linear search
        // per id.
        for (String id : ids) if (ownedEquip(id) != null) ownedCnt++;
        Component gs = Component.m_237110_("cyvalix.gui.gallery_stat", ownedCnt, ids.size());
        g.m_280614_(HexFonts.ui(), gs, cx() + 226 - HexFonts.ui().m_92852_(gs), y + 72, 0xFF9FE4FF, false);
        // The viewport is y+91..y+234, and its 143 px height is the value maxGalleryScroll
        // subtracts.
        int top = y + 91, bottom = y + H - 66;
        double s = uiScale();
        // The clip is a pixel or two larger than the viewport so that the row boxes drawn at ly-1
        // are not cut.
        g.m_280588_((int)((cx() + 1) * s), (int)((top - 2) * s), (int)((cx() + 230) * s), (int)((bottom + 1) * s));
        int ly = top - galleryScroll;
        for (String id : ids) {
            // Rows that end above the viewport are skipped with their 13 px step kept, and the
            // first row below it ends the loop.
            if (ly + 12 < top) { ly += 13; continue; }
            if (ly > bottom) break;
            HextechDefinition def = ClientDataStore.equipDef(id);
            String rk = def != null ? def.rarity.key : "gold";
            String icon = def != null && def.icon != null ? def.icon : "◆";
            String nm = Component.m_237115_("cyvalix.equip." + id + ".name").getString();
            g.m_280509_(cx() + 3, ly - 1, cx() + 228, ly + 11, 0x18305080);
            g.m_280056_(HexFonts.ui(), icon + " " + nm, cx() + 6, ly, rarityColor(rk), false);
            PlayerData.EquipEntry owned = ownedEquip(id);
            // An owned equip gets the owned tag with its level at cx()+96.
            if (owned != null) g.m_280056_(HexFonts.ui(), Component.m_237110_("cyvalix.gui.owned_tag", owned.level).getString(), cx() + 96, ly, 0xFFFFD28C, false);
            // 回收价
            if (def != null && def.sell > 0) g.m_280056_(HexFonts.ui(), def.sell + "◆", cx() + 190, ly, 0xFF8FA6C8, false);
            if (def != null && hoverX >= cx() + 3 && hoverX <= cx() + 228 && hoverY >= ly - 1 && hoverY <= ly + 13) {
                MutableComponent eqName = Component.m_237115_("cyvalix.equip." + id + ".name").m_6881_();
                if (owned != null) {
                    if (owned.level > 0) eqName = eqName.m_130946_("  Lv." + owned.level);
                    if (owned.stacks > 0) eqName = eqName.m_130946_(Component.m_237110_("cyvalix.unit.stack_inline_x", owned.stacks).getString());
                }
                java.util.List<Object> tip = new java.util.ArrayList<>();
                tip.add(eqName.m_130938_(c -> c.m_178520_(rarityColor(rk))));
                tip.add(Component.m_237115_("cyvalix.equip." + id + ".desc"));
                String eqTag = StackTagKeys.tooltipSuffix(def, Minecraft.m_91087_().f_91066_.f_92075_.startsWith("zh"));
                if (eqTag != null) tip.add(Component.m_237113_(eqTag).m_130938_(c -> c.m_178520_(0xFF8FA6C8)));
                if (def.sell > 0) tip.add(Component.m_237110_("cyvalix.gui.sell_hint", def.sell));
                String src = HextechRegistry.sourceOf(id);
                if (!"vanilla".equals(src)) tip.add(Component.m_237110_("cyvalix.gui.source_tag", HextechRegistry.sourceDisplayName(src)).m_130938_(c -> c.m_178520_(0xFF4DE6FF)));
                hoverTip = tip;
            }
            ly += 13;
        }
        g.m_280618_();
        // The arrow appears whenever the list is taller than the viewport, whatever the current
        // scroll position.
        if (ids.size() * 13 > bottom - top) g.m_280056_(HexFonts.ui(), "▽", cx() + 218, bottom - 10, 0xFF5A6A90, false);
    }

    /** 全部装备 id：静态注册 ∪ 运行时注册缓存（保持顺序、去重）。 */
    private static java.util.List<String> allEquipIds() {
        // Static registry ids come first, then ids only present in the synced cache; the
        // LinkedHashSet drops duplicates and keeps that order.
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (HextechDefinition d : HextechRegistry.allEquips()) ids.add(d.id);
        ids.addAll(ClientDataStore.equipRegistryCache.keySet());
        return new java.util.ArrayList<>(ids);
    }

    /**
     * Returns the first owned entry with that id, or null.
     */
    private static PlayerData.EquipEntry ownedEquip(String id) {
        for (PlayerData.EquipEntry e : ClientDataStore.equipment) if (e.id.equals(id)) return e;
        return null;
    }

    /**
     * 143 px viewport with 13 px rows; 20 ids give 260 - 143 = 117 px of scroll.
     */
    private int maxGalleryScroll() { return Math.max(0, allEquipIds().size() * 13 - (H - 66 - 91)); }

    /**
     * The content area starts 66 px right of the panel edge: NAV_W of 54 plus 12.
     */
    private int cx() { return (guiW() - W) / 2 + NAV_W + 12; }
    /**
     * Equals the panel top, the same y that renderScaled passes to the tab renderers.
     */
    private int cy() { return (guiH() - H) / 2; }
    public static String fmt(double v) {
        // Two decimals, then trailing zeros and a dangling dot are removed: 2.0 → "2", 1.50 →
        // "1.5", and 0 → "0".
        String s = String.format(Locale.ROOT, "%.2f", v);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return s;
    }
    private static int rarityColor(String key) {
        // Unknown rarity keys, including a basic tier, get the default colour.
        return switch (key) {
            case "prismatic" -> 0xFFC77DFF;
            case "gold" -> 0xFFFFC94A;
            default -> 0xFFD8D8D8;
        };
    }

    /** Side capsule nav button: selected accent rail + underline, hover highlight. */
    static class NavButton extends Button {
        /**
         * selected is fixed when the button is built; NavButtons are rebuilt when the tab changes.
         */
        private final boolean selected;
        private final int accent;

        NavButton(int x, int y, int w, int h, Component label, boolean selected, OnPress onPress) {
            // Passes the label and press handler unchanged; f_252438_ is handed to the super
            // constructor.
            super(x, y, w, h, label, onPress, f_252438_);
            this.selected = selected;
            this.accent = selected ? 0xFF4FD8FF : 0xFF6A7490;
        }

        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            boolean hot = HexScaledScreen.isHover(mx, my, this);
            // Selected wins over hover, and hover wins over the idle border.
            int border = selected ? 0xFF4FD8FF : (hot ? 0xFFC8D0E8 : 0xFF3A4668);
            int from = selected ? 0x664FD8FF : 0x22283250;
            int to = selected ? 0x22153A66 : 0x180E1424;
            // pill: accent border + inner gradient fill
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, (border & 0x44ffffff) | 0x22000000);
            g.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + f_93618_ - 1, m_252907_() + f_93619_ - 1, 0x00000000);
            g.m_280024_(m_252754_() + 1, m_252907_() + 1, m_252754_() + f_93618_ - 1, m_252907_() + f_93619_ - 1, from, to);
            if (selected) {
                // A 2 px rail drawn 3 px to the left of the button, outside its bounds, marks the
                // selected tab.
                g.m_280509_(m_252754_() - 3, m_252907_() + 2, m_252754_() - 1, m_252907_() + f_93619_ - 2, 0xFF4FD8FF);
                // A 1 px gradient line along the bottom edge acts as the underline.
                g.m_280024_(m_252754_() + 1, m_252907_() + f_93619_ - 1, m_252754_() + f_93618_ - 1, m_252907_() + f_93619_, 0xFF4FD8FF, 0x227A6BFF);
            }
            int col = selected ? 0xFFFFFFFF : (hot ? 0xFFDDE6FF : 0xFF9AA6C8);
            // Vertical centering assumes 8 px text: a 26 px button puts the text 9 px down.
            HexFonts.centered(g, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, col, false);
        }
    }

    /** Bordered button with hover lift + shadow; accent = base border tint. */
    static class HexButton extends Button {
        /**
         * accent is the idle border colour; hovering replaces it with white.
         */
        private final int accent;

        HexButton(int x, int y, int w, int h, Component label, int accent, OnPress onPress) {
            super(x, y, w, h, label, onPress, f_252438_);
            this.accent = accent;
        }

        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            boolean hot = HexScaledScreen.isHover(mx, my, this);
            int border = hot ? 0xFFFFFFFF : accent;
            // The shadow extends 2 px past each edge and is drawn only while hovered, before the
            // border so the border sits on top.
            if (hot) g.m_280509_(m_252754_() - 2, m_252907_() - 2, m_252754_() + f_93618_ + 2, m_252907_() + f_93619_ + 2, 0x3330A8E0); // soft lift shadow
            // The border is a filled rect 1 px larger than the button, and the gradient body then
            // covers its inside.
            g.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, border);
            g.m_280024_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_,
                    hot ? 0x5530A8E0 : 0x331E6FE8, 0xCC10182E);
            int col = hot ? 0xFFFFFFFF : 0xFFC8D8F0;
            HexFonts.centered(g, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, col, false);
        }
    }
}
