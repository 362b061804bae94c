/*
 * Lists the linked mods that supply hextech or equipment definitions, counting each source's
 * entries from HextechRegistry and grouping them by whether the mod is loaded. Every render
 * recounts the registries, builds a flat list of header markers and formatted rows, draws the rows
 * visible at the current scroll, and stores the list top and row count. The scroll handler bounds
 * scrollY with those stored values, so scrolling follows the layout last drawn. WBtn provides the
 * styled back button added during setup.
 */
package com.cyvalix.client.gui;

import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.fml.ModList;

public class FutureScreen extends HexScaledScreen {

    /** 旁白：直接使用按钮文本。 */
    private static final Button.CreateNarration NARR = s -> s.get();

    /** 像素字体按钮：悬停加亮。 */
    static class WBtn extends Button {
        WBtn(int x, int y, int w, int h, Component msg, OnPress onPress) {
            super(x, y, w, h, msg, onPress, NARR);
        }
        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            // isHover on the given coordinates decides the state, which switches both the border
            // and the text colour.
            boolean on = HexScaledScreen.isHover(mx, my, this);
            // 霓虹描边 + 磨砂底（悬停加亮）
            int border = on ? 0xFF8BD4FF : 0xFF1E6FE8;
            int text = on ? 0xFFFFFFFF : 0xFF9FB6FF;
            // The border is a filled rectangle one unit larger on every side, and the gradient
            // body then covers all but that one-unit frame.
            g.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, border);
            g.m_280024_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_,
                    0xFF1E3A66, 0xFF0B1530);
            // 顶部细高光
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, 0xFF4AC7FF);
            // (height - 8) / 2 centres an 8-unit text line: a 20-high button draws its text at y +
            // 6.
            HexFonts.centered(g, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, text, false);
        }
    }

    /** 联动 mod id → 本地化 source 名（i18n key）。只列已知映射的插件。 */
    private static final Map<String, String> LINK_NAMES = new LinkedHashMap<>();
    static {
        // Insertion order sets the row order in each group; a source not in this map is never
        // listed but still counts toward the totals in the intro text.
        LINK_NAMES.put("tacz", "cyvalix.source.tacz");
        LINK_NAMES.put("irons_spellbooks", "cyvalix.source.irons_spellbooks");
        LINK_NAMES.put("iceandfire", "cyvalix.source.iceandfire");
        LINK_NAMES.put("alexscaves", "cyvalix.source.alexscaves");
        LINK_NAMES.put("twilightforest", "cyvalix.source.twilightforest");
        LINK_NAMES.put("alexsmobs", "cyvalix.source.alexsmobs");
        LINK_NAMES.put("cataclysm", "cyvalix.source.cataclysm");
        LINK_NAMES.put("goety", "cyvalix.source.goety");
        LINK_NAMES.put("mowziesmobs", "cyvalix.source.mowziesmobs");
        LINK_NAMES.put("artifacts", "cyvalix.source.artifacts");
        LINK_NAMES.put("relics", "cyvalix.source.relics");
        LINK_NAMES.put("slashblade", "cyvalix.source.slashblade");
        LINK_NAMES.put("farmersdelight", "cyvalix.source.farmersdelight");
        LINK_NAMES.put("ftbquests", "cyvalix.source.ftbquests");
        LINK_NAMES.put("projecte", "cyvalix.source.projecte");
        LINK_NAMES.put("beyonddimensions", "cyvalix.source.beyonddimensions");
        LINK_NAMES.put("sophisticatedbackpacks", "cyvalix.source.sophisticatedbackpacks");
        LINK_NAMES.put("refinedstorage", "cyvalix.source.refinedstorage");
    }

    public FutureScreen() {
        super(Component.m_237115_("cyvalix.gui.future_title"));
    }

    private int scrollY;
    /**
     * Layout from the last render, read by the scroll handler; before the first draw, lastBodyRows
     * 0 makes maxScroll 0.
     */
    private int lastListTop = 44;
    private int lastBodyRows = 0;

    @Override
    protected void m_7856_() {
        // Each setup, including one after a resize, returns the list to the top.
        scrollY = 0;
        int bW = 80, bH = 20;
        // Back button, 80 × 20, placed 16 units from the right edge and 10 from the bottom.
        m_142416_(new WBtn(guiW() - bW - 16, guiH() - bH - 10, bW, bH,
                Component.m_237115_("gui.back"), b -> m_7379_()));
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        double s = uiScale();
        // The visible list runs from the list top to 36 units above the bottom, and is at least 20
        // high.
        int viewH = Math.max(20, guiH() - 36 - lastListTop);
        // Rows are 11 high with one row of slack: guiH 240 and list top 80 give viewH 124, so 20
        // rows allow 220 - 124 + 11 = 107.
        int maxScroll = Math.max(0, lastBodyRows * 11 - viewH + 11);
        if (maxScroll > 0) {
            // A positive delta scrolls up by 16 per notch; the result is clamped to 0..maxScroll.
            int ns = (int) (scrollY - delta * 16);
            ns = Math.max(0, Math.min(ns, maxScroll));
            // The event is consumed only when the offset changes; at either end, or with nothing
            // to scroll, it goes to the parent with coordinates divided by uiScale.
            if (ns != scrollY) { scrollY = ns; return true; }
        }
        return super.m_6050_(mx / s, my / s, delta);
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float pt) {
        int cx = guiW() / 2;
        // 标题（像素字体 + 金大标题）
        Component title = Component.m_237115_("cyvalix.gui.future_title");
        HexFonts.centered(g, title, cx, 12, 0xFFFFC94A, false);
        int bar = HexFonts.ui().m_92852_(title) + 40;
        g.m_280024_(cx - bar / 2, 24, cx + bar / 2, 25, 0xFFFFC94A, 0xFFC77DFF);

        // 统计各联动的 hex/equip 数量
        var hexBy = new LinkedHashMap<String, Integer>();
        var eqBy = new LinkedHashMap<String, Integer>();
        // Counts are keyed by each definition's source string, and null or empty sources are
        // ignored.
        for (HextechDefinition d : HextechRegistry.all())
            if (d.source != null && !d.source.isEmpty()) hexBy.merge(d.source, 1, Integer::sum);
        for (HextechDefinition d : HextechRegistry.allEquips())
            if (d.source != null && !d.source.isEmpty()) eqBy.merge(d.source, 1, Integer::sum);

        // 分组展示已安装 + 未安装的联动
        List<String> installed = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String src : LINK_NAMES.keySet()) {
            int h = hexBy.getOrDefault(src, 0), e = eqBy.getOrDefault(src, 0);
            String disp = Component.m_237115_(LINK_NAMES.get(src)).getString();
            // A source with no hextech and no equipment entries is skipped whether or not its mod
            // is loaded.
            if (h + e == 0) continue;
            if (ModList.get().isLoaded(src)) {
                // Loaded mods always use the two-count format, even when one of the counts is 0.
                installed.add(Component.m_237110_("cyvalix.future.count_both", disp, h, e).getString());
            } else {
                String detail;
                // For mods that are not loaded, only the nonzero counts are named, and the result
                // is then wrapped in the not-installed message.
                if (h > 0 && e > 0) detail = Component.m_237110_("cyvalix.future.count_both", disp, h, e).getString();
                else if (h > 0) detail = Component.m_237110_("cyvalix.future.count_hex", disp, h).getString();
                else detail = Component.m_237110_("cyvalix.future.count_equip", disp, e).getString();
                missing.add(Component.m_237110_("cyvalix.future.not_installed", detail).getString());
            }
        }
        // 前言
        int y = 44;
        // The totals add up every counted source, including sources missing from LINK_NAMES.
        Component desc = Component.m_237110_("cyvalix.gui.future_desc",
                hexBy.values().stream().mapToInt(Integer::intValue).sum(),
                eqBy.values().stream().mapToInt(Integer::intValue).sum());
        for (FormattedCharSequence line : HexFonts.ui().m_92923_(desc, Math.min(420, guiW() - 60))) {
            HexFonts.centered(g, line, cx, y, 0xFFA9B4CC, false); y += 11;
        }
        y += 6;
        // 把 body 变成可滚动列表
        List<String> body = new ArrayList<>();
        // Marker strings stand for the headers and the empty notice, and the draw loop turns them
        // into translated text.
        if (installed.isEmpty()) body.add("__empty__");
        else { body.add("__installed__"); body.addAll(installed); }
        if (!missing.isEmpty()) { body.add("__missing__"); body.addAll(missing); }

        int listTop = y;
        int viewBot = guiH() - 36;
        for (int i = 0; i < body.size(); i++) {
            // Rows move up by scrollY; only rows from one row above the list top down to viewBot
            // are drawn.
            int ly = listTop + i * 11 - scrollY;
            if (ly < listTop - 11 || ly > viewBot) continue;
            String s = body.get(i);
            if (s.equals("__empty__")) {
                HexFonts.centered(g, Component.m_237115_("cyvalix.gui.future_empty"), cx, ly, 0xFF6A7B96, false);
            } else if (s.equals("__installed__")) {
                g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.future_installed"), cx - 200, ly, 0xFF9FB6FF, false);
            } else if (s.equals("__missing__")) {
                g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.future_missing"), cx - 200, ly, 0xFF9FB6FF, false);
            } else if (installed.contains(s)) {
                g.m_280614_(HexFonts.ui(), Component.m_237113_("• " + s), cx - 200, ly, 0xFFD0D8E8, false);
            } else {
                g.m_280614_(HexFonts.ui(), Component.m_237113_("• " + s), cx - 200, ly, 0xFF8FA6C8, false);
            }
        }
        // Saved for the next scroll event, because listTop depends on how many lines the intro
        // text wrapped to.
        lastListTop = listTop;
        lastBodyRows = body.size();
        renderWidgets(g, mx, my, pt);
    }
}
