/*
 * Shows the client's active world passives in four category blocks, laid out two by two to the
 * right of a sidebar, with a draw button on top and a delete button for each passive. The layout
 * comes from small size helpers that read guiW and guiH. buildWidgets and renderScaled each work
 * out the same block, row and item positions, so the two must stay in step. Widgets are rebuilt on
 * init, on each scroll step and whenever ClientDataStore.costVersion changes, while rendering
 * reads ClientDataStore directly every frame. A hovered name sets pendingTip during renderScaled,
 * and renderOverlay then draws it above the widgets.
 */
package com.cyvalix.client.gui;

import com.cyvalix.client.ClientDataStore;
import com.cyvalix.hextech.WorldHexDefinition;
import com.cyvalix.hextech.WorldHexRegistry;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * 세계 패시브 관리 — 미니멀 다크. 패시브 이름은 티어 색으로 표시하고,
 * 마우스를 올리면 설명을 말풍선으로 보여준다.
 */
public class WorldHexScreen extends HexScaledScreen {

    /**
     * Narration returns whatever the supplied default produces, unchanged.
     */
    private static final Button.CreateNarration NARR = s -> s.get();

    private static final int SIDEBAR_X = 34, SIDEBAR_W = 96;
    private static final int CONTENT_X = 140, CONTENT_R_MARGIN = 20, GRID_GAP = 14;
    private static final int TITLE_H = 18, BLOCK_PAD = 12;
    private static final int BTN_W = 56, NAME_MIN_W = 46;

    /**
     * Button painted in the screen's dark style; highlight switches the idle border, top line and
     * text to gold and adds a left bar.
     */
    static class WBtn extends Button {
        private final boolean highlight;
        WBtn(int x, int y, int w, int h, Component label, OnPress p) { this(x, y, w, h, label, p, false); }
        WBtn(int x, int y, int w, int h, Component label, OnPress p, boolean highlight) {
            super(x, y, w, h, label, p, NARR); this.highlight = highlight;
        }
        @Override public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            boolean hov = isHover(mx, my, this);
            // Hover wins over highlight for border and text colour, so a hovered highlighted
            // button differs from other hovered buttons only by its gold top line and left bar.
            int br = hov ? 0xFF8BD4FF : highlight ? 0xFFFFC94A : 0xFF1E6FE8;
            int tx = hov ? 0xFFFFFFFF : highlight ? 0xFFFFE08A : 0xFF9FB6FF;
            // The border is filled first as a rectangle one pixel larger on every side, and the
            // body painted next leaves only that outer ring visible.
            g.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, br);
            g.m_280024_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF1E3A66, 0xFF0B1530);
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, highlight ? 0xFFFFC94A : 0xFF4AC7FF);
            if (highlight) g.m_280509_(m_252754_(), m_252907_() + 3, m_252754_() + 2, m_252907_() + f_93619_ - 3, 0xFFFFC94A);
            // Offsetting by (height - 8) / 2 centres an 8-pixel text line vertically; a 24-pixel
            // button gets an offset of 8.
            HexFonts.centered(g, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, tx, false);
        }
    }

    /**
     * Row height steps with GUI height: below 300 it is 12, below 460 it is 18, otherwise 22.
     */
    private int rowH() { int H = guiH(); return H < 300 ? 12 : (H < 460 ? 18 : 22); }
    /**
     * Finds the most two-column rows any category needs, with a minimum of 4; for example, 9
     * active passives need (9 + 1) / 2 = 5 rows.
     */
    private int maxRowsNeeded() {
        int m = 4;
        for (String c : WorldHexRegistry.CATEGORIES)
            m = Math.max(m, (WorldHexRegistry.activeInCategory(ClientDataStore.worldHexes, c).size() + 1) / 2);
        return m;
    }
    /**
     * Takes the larger of what the fullest category needs and half the height minus the gap. With
     * rowH 18 and 5 rows that is 12 + 90 + 18 = 120, and totalH 300 gives (300 - 14) / 2 = 143, so
     * blocks are 143 high.
     */
    private int blockH(int totalH) { return Math.max(BLOCK_PAD + maxRowsNeeded() * rowH() + TITLE_H, (totalH - GRID_GAP) / 2); }
    /**
     * Width never drops below 200, so on a narrow window the grid runs past the right edge.
     */
    private int contentW() { return Math.max(200, guiW() - CONTENT_X - CONTENT_R_MARGIN); }
    private int blockW() { return (contentW() - GRID_GAP) / 2; }
    /**
     * Two item columns sit inside an 8-pixel left margin and an 8-pixel gap; a blockW of 200 gives
     * items 92 wide.
     */
    private int itemW() { return (blockW() - 8 - 8) / 2; }
    /**
     * Leaves room for a full delete button plus 6 pixels; itemW 92 gives 92 - 56 - 6 = 30, which
     * is raised to 46.
     */
    private int nameW() { return Math.max(NAME_MIN_W, itemW() - BTN_W - 6); }
    /**
     * The first row starts under the title, and half of any spare block height beyond what n rows
     * need is added so entries sit centred; negative slack adds nothing.
     */
    private int entryTop(int by, int totalH, int n) {
        int occ = BLOCK_PAD + n * rowH() + TITLE_H;
        int free = blockH(totalH) - occ;
        return by + TITLE_H + 4 + Math.max(0, free / 2);
    }
    private int contentTop() { return guiH() < 300 ? 60 : 72; }
    private int contentBottom() { return guiH() - 26; }
    private int contentH() { return Math.max(40, contentBottom() - contentTop()); }
    /**
     * Used both for the scroll limit and for the scrollbar size.
     */
    private int totalContentH() { return contentTop() + 2 * blockH(contentH()) + GRID_GAP; }

    /**
     * Delete buttons gathered during a rebuild and added after the draw and sidebar buttons.
     */
    private final List<Button> cancelBtns = new ArrayList<>();
    private int scrollY;
    private Button drawBtn;
    /**
     * The costVersion the widgets were last built for; when it differs, renderScaled rebuilds.
     */
    private int lastCostVer = -1;
    /**
     * Reset at the start of every renderScaled; it stays null unless a name is hovered that frame.
     */
    private java.util.List<Component> pendingTip = null;
    private int pendingTipX, pendingTipY;

    public WorldHexScreen() { super(Component.m_237115_("cyvalix.gui.world_hex_title")); }

    private void buildWidgets() {
        // Old widgets and the delete list are cleared first, so a rebuild never stacks duplicate
        // buttons.
        m_169413_(); cancelBtns.clear();
        int cx = guiW() / 2;
        // ★ scrollY로 위치 보정 — 스크롤 시 사이드바/버튼이 따라 움직인다.
        int contentY0 = contentTop() - scrollY;
        // Carries the previous draw button's disabled state into the new one, so a rebuild during
        // the cooldown keeps it disabled.
        boolean drawReady = drawBtn == null || drawBtn.f_93623_;
        drawBtn = new WBtn(cx - 160, 34 - scrollY, 320, 22,
                Component.m_237110_("cyvalix.gui.world_draw", ClientDataStore.worldDrawXp), b -> {
            // The button stays disabled for 800 ms, even across a rebuild, so repeated clicks
            // cannot send a burst of draw requests.
            b.f_93623_ = false;
            PacketHandler.CHANNEL.sendToServer(new Packets.C2SRequestWorldDraw());
            java.util.Timer t = new java.util.Timer();
            t.schedule(new java.util.TimerTask() { @Override public void run() { drawBtn.f_93623_ = true; t.cancel(); } }, 800);
        });
        drawBtn.f_93623_ = drawReady;
        m_142416_(drawBtn);
        // This category button does nothing when pressed; it is highlighted, while the next two
        // sidebar buttons open other screens.
        m_142416_(new WBtn(SIDEBAR_X, contentY0 + 8, SIDEBAR_W, 24, Component.m_237115_("cyvalix.worldhex.cat_btn.bio"), b -> {}, true));
        m_142416_(new WBtn(SIDEBAR_X, contentY0 + 38, SIDEBAR_W, 24, Component.m_237115_("cyvalix.gui.enemy_hex_btn"),
                b -> Minecraft.m_91087_().m_91152_(new EnemyHexScreen())));
        m_142416_(new WBtn(SIDEBAR_X, contentY0 + 68, SIDEBAR_W, 24, Component.m_237115_("cyvalix.gui.world_more"),
                b -> Minecraft.m_91087_().m_91152_(new FutureScreen())));
        int bx0 = CONTENT_X, by0 = contentY0;
        // Shows the first four categories; i % 2 picks the column and i / 2 the row.
        for (int i = 0; i < 4; i++) {
            String cat = WorldHexRegistry.CATEGORIES[i];
            int bx = bx0 + (i % 2) * (blockW() + GRID_GAP);
            int by = by0 + (i / 2) * (blockH(contentH()) + GRID_GAP);
            java.util.List<WorldHexDefinition> list =
                    WorldHexRegistry.activeInCategory(ClientDataStore.worldHexes, cat);
            int eTop = entryTop(by, contentH(), (list.size() + 1) / 2);
            int row = 0;
            for (WorldHexDefinition d : list) {
                int x = bx + 8 + (row % 2) * (itemW() + 8);
                int y = eTop + (row / 2) * rowH();
                final String id = d.id;
                // The delete button shrinks so that at least NAME_MIN_W plus 4 pixels are left for
                // the name, but never below half its width. It is right-aligned in the item.
                int bw = Math.max(BTN_W / 2, Math.min(BTN_W, itemW() - NAME_MIN_W - 4));
                // Height is capped at 20 but follows rowH when that is smaller. With itemW 92, bw
                // = max(28, min(56, 92 - 46 - 4)) = 42.
                cancelBtns.add(new WBtn(x + itemW() - bw, y, bw, Math.min(20, rowH()),
                        Component.m_237115_("cyvalix.gui.world_delete"), b -> {
                    // The id comes from a per-iteration final local, so each button cancels its
                    // own passive.
                    Packets.C2SCancelWorldHex pkt = new Packets.C2SCancelWorldHex(); pkt.id = id;
                    PacketHandler.CHANNEL.sendToServer(pkt);
                }));
                row++;
            }
        }
        for (Button b : cancelBtns) m_142416_(b);
    }

    /**
     * Opening the screen starts at the top.
     */
    @Override protected void m_7856_() { scrollY = 0; buildWidgets(); }

    @Override
    public boolean m_6050_(double mx, double my, double d) {
        double s = uiScale();
        // The range lets the end of the content stop 20 pixels above the bottom of the view; zero
        // means everything fits and the wheel event passes to super.
        int maxScroll = Math.max(0, totalContentH() - guiH() + 20);
        if (maxScroll > 0) {
            // Each wheel step moves 24 pixels, and a positive delta scrolls up: scrollY 30 with d
            // = 1 becomes 6.
            int next = (int) (scrollY - d * 24);
            next = Math.max(0, Math.min(next, maxScroll));
            if (next != scrollY) { scrollY = next; buildWidgets(); return true; }
        }
        // Unused wheel events pass on with mouse coordinates divided by uiScale.
        return super.m_6050_(mx / s, my / s, d);
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float pt) {
        pendingTip = null;
        // Rebuilding also refreshes button labels built from ClientDataStore values, such as the
        // draw cost.
        if (ClientDataStore.costVersion != lastCostVer) { lastCostVer = ClientDataStore.costVersion; buildWidgets(); }
        int cx = guiW() / 2;
        int top = contentTop() - scrollY;

        // 헤더
        Component title = Component.m_237115_("cyvalix.gui.world_hex_title");
        HexFonts.centered(g, title, cx, 12, 0xFFFFFF, false);
        g.m_280024_(cx - 120, 24, cx + 120, 25, 0xFFFFC94A, 0xFFC77DFF);
        int actTotal = ClientDataStore.worldHexes.size(), wMax = ClientDataStore.worldMaxPerCategory;
        Component actCnt = Component.m_237110_("cyvalix.gui.world_active_count",
                actTotal, wMax > 0 ? (Object) wMax : "∞");
        g.m_280614_(HexFonts.ui(), actCnt, guiW() - 30 - HexFonts.ui().m_92852_(actCnt), 16, 0xFF9FB6FF, false);
        Component cond = Component.m_237110_("cyvalix.gui.world_delete_cond", ClientDataStore.worldCancelCoin);
        // Placed right of the 320-pixel draw button and level with its middle, drawn only if it
        // ends at least 10 pixels from the right edge.
        int condX = cx + 160 + 8, condY = 34 - scrollY + 7;
        if (condX + HexFonts.ui().m_92852_(cond) <= guiW() - 10)
            g.m_280614_(HexFonts.ui(), cond, condX, condY, 0xFFFFD28C, false);

        // 왼쪽 사이드바 패널
        g.m_280509_(26, top + 2, 138, top + 70, 0xAA0B1530);
        g.m_280509_(26, top + 2, 27, top + 70, 0xFF1E6FE8);

        int by0 = top;
        for (int i = 0; i < 4; i++) {
            String cat = WorldHexRegistry.CATEGORIES[i];
            int bx = CONTENT_X + (i % 2) * (blockW() + GRID_GAP);
            int by = by0 + (i / 2) * (blockH(contentH()) + GRID_GAP);
            java.util.List<WorldHexDefinition> list =
                    WorldHexRegistry.activeInCategory(ClientDataStore.worldHexes, cat);
            // Repeats buildWidgets' geometry, so names line up with their delete buttons.
            int eTop = entryTop(by, contentH(), (list.size() + 1) / 2);
            int max = ClientDataStore.worldMaxPerCategory;
            g.m_280509_(bx, by, bx + blockW(), by + blockH(contentH()), 0x550B1530);
            g.m_280509_(bx, by, bx + 1, by + blockH(contentH()), 0xFF2A5DB0);
            g.m_280509_(bx, by + blockH(contentH()) - 1, bx + blockW(), by + blockH(contentH()), 0x882A5DB0);
            Component cName = Component.m_237115_("cyvalix.worldhex.category." + cat);
            g.m_280614_(HexFonts.ui(), cName, bx + 6, by + 4, 0xFF9FB6FF, false);
            String cntStr = list.size() + "/" + (max > 0 ? String.valueOf(max) : "∞");
            g.m_280614_(HexFonts.ui(), Component.m_237113_(cntStr),
                    bx + blockW() - 8 - HexFonts.ui().m_92852_(Component.m_237113_("00/00")), by + 4, 0xFF6A7B96, false);
            int row = 0;
            for (WorldHexDefinition d : list) {
                int x = bx + 8 + (row % 2) * (itemW() + 8);
                int y = eTop + (row / 2) * rowH();
                int nc = rarityColor(d.rarity);
                // ★ 티어 색으로 표시.
                Component nm = Component.m_237115_("cyvalix.worldhex." + d.id + ".name");
                String nameText = nm.getString();
                // Names wider than nameW are cut to nameW and get an ellipsis, so the drawn text
                // can exceed nameW by the ellipsis width.
                if (HexFonts.ui().m_92895_(nameText) > nameW())
                    nameText = HexFonts.ui().m_92834_(nameText, nameW()) + "…";
                g.m_280056_(HexFonts.ui(), nameText, x, y + 3, nc, false);
                // ★ 마우스 호버 시 이름·티어·설명을 말풍선으로.
                if (mx >= x - 2 && mx <= x + itemW() && my >= y - 1 && my <= y + rowH() - 1) {
                    java.util.List<Component> tip = new java.util.ArrayList<>();
                    tip.add(nm.m_6881_().m_130938_(s -> s.m_178520_(nc)));
                    tip.add(Component.m_237115_("cyvalix.worldhex.tierstyle." + d.rarity)
                            .m_130938_(s -> s.m_178520_(0xFF6A7B96)));
                    tip.add(Component.m_237115_("cyvalix.worldhex." + d.id + ".desc"));
                    // Coordinates are stored so renderOverlay can draw the tooltip after the
                    // widgets.
                    pendingTip = tip; pendingTipX = mx; pendingTipY = my;
                }
                row++;
            }
            if (list.isEmpty()) g.m_280614_(HexFonts.ui(),
                    Component.m_237115_("cyvalix.gui.world_empty"), bx + 8, eTop + 4, 0xFF6A7B96, false);
        }
        int totalH = totalContentH(), viewH = guiH();
        // Shown when content is taller than the view minus 20, the same test that makes the scroll
        // range positive.
        if (totalH > viewH - 20) {
            int barX = guiW() - 8, barTop = 30, barH = viewH - 46;
            int maxScroll = Math.max(1, totalH - viewH + 20);
            // Thumb size is proportional, with a minimum of 18: viewH 300 and totalH 600 give barH
            // 254 and a thumb 254 * 300 / 600 = 127 high.
            int thumbH = Math.max(18, barH * viewH / Math.max(viewH, totalH));
            // Moves along the free track by scrollY / maxScroll. With maxScroll 320 and scrollY
            // 160, (254 - 127) * 160 / 320 = 63, so thumbY is 93.
            int thumbY = barTop + (barH - thumbH) * Math.min(maxScroll, scrollY) / maxScroll;
            g.m_280509_(barX, barTop, barX + 3, barTop + barH, 0x332A5DB0);
            g.m_280509_(barX, thumbY, barX + 3, thumbY + thumbH, 0xFF4AC7FF);
        }
        // Widgets are drawn after the blocks so buttons sit on top of them.
        renderWidgets(g, mx, my, pt);
    }

    /** 위젯 위에 말풍선을 그린다. */
    @Override
    protected void renderOverlay(GuiGraphics g, int mx, int my) {
        if (pendingTip == null || pendingTip.isEmpty()) return;
        HexFonts.tooltip(g, pendingTip, pendingTipX, pendingTipY, guiW(), guiH());
    }

    /**
     * Any rarity other than gold or prismatic uses the default pale colour.
     */
    private static int rarityColor(String r) {
        return switch (r) {
            case "gold" -> 0xFFFFC94A;
            case "prismatic" -> 0xFFC77DFF;
            default -> 0xFFD0D8E8;
        };
    }

}
