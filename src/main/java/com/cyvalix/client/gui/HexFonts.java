/*
 * Builds one shared Font whose glyph sets come from the font manager's internal id-to-FontSet map,
 * reached by reflection, and routes every helper's drawing and measuring through it. ui() is the
 * single entry point. Its first call runs fontSets(), which relies on fontManagerField(), and then
 * caches either the custom Font or the game's own Font in a static field. The centered overloads
 * and tooltip() call ui() each time, so they all lay out and draw with whichever Font that first
 * call settled on.
 */
package com.cyvalix.client.gui;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

/**
 * 所有 HUD/信息框统一使用同一款字体：hexworkshop:hexfont。
 * 通过反射取 FontManager 的字体集构造独立 Font，首次调用时懒加载一次；
 * 如果自定义字体不可得则降级为游戏自带 Font。
 */
public final class HexFonts {

    private static final org.slf4j.Logger LOGGER =
            com.mojang.logging.LogUtils.getLogger();

    /** 字体 id：assets/hexworkshop/font/hexfont.json */
    public static final ResourceLocation FONT_ID =
            new ResourceLocation("hexworkshop", "hexfont");

    /**
     * Cached result of ui(). It is null only until the first call and is never reassigned
     * afterwards, so a failed lookup is not tried again.
     */
    private static Font ui;

    private HexFonts() {}

    /** 统一界面字体；反射失败时回落为原版字体。 */
    public static Font ui() {
        if (ui == null) {
            // Read before the reflection attempt so that a Font is available to fall back on when
            // the map cannot be reached.
            Font base = Minecraft.m_91087_().f_91062_;
            Map<ResourceLocation, FontSet> sets = fontSets();
            if (sets != null) {
                LOGGER.info("[HexFonts] fontSets size={} hasHexfont={} allKeys={}",
                        sets.size(), sets.containsKey(FONT_ID), sets.keySet());
                // Resolves each id against the map captured above. Null and Minecraft.f_91055_ are
                // redirected to FONT_ID, and any other id is used as is. An id with no entry falls
                // back to the set stored under Minecraft.f_91055_, which may itself be absent.
                Function<ResourceLocation, FontSet> resolver = id -> {
                    // null 或默认字体 id → 改用 FONT_ID
                    ResourceLocation target = (id == null || id.equals(Minecraft.f_91055_))
                            ? FONT_ID : id;
                    FontSet fs = sets.get(target);
                    if (fs == null) fs = sets.get(Minecraft.f_91055_); // 兜底
                    return fs;
                };
                // The Font gets the resolver rather than a fixed set, so the set it uses depends
                // on the map's contents at the moment the resolver is called.
                ui = new Font(resolver, false);
                LOGGER.info("[HexFonts] custom ui Font created");
            } else {
                // 反射取 fontSets 失败
                LOGGER.error("[HexFonts] fontSets reflection returned null, UI falls back to vanilla font!");
            }
            // Taken when fontSets() returned null; the vanilla Font is then cached and returned on
            // every later call.
            if (ui == null) ui = base;
        }
        return ui;
    }

    /* 居中文本绘制助手：x 为文本中心，按 ui() 字体宽度换算起点 */

    public static void centered(GuiGraphics g, String text, int x, int y, int color, boolean shadow) {
        // Starts the text half of what ui() measures for it to the left of x. For example, x = 100
        // with a measured 40 starts at 80. Integer division drops an odd pixel.
        g.m_280056_(ui(), text, x - ui().m_92895_(text) / 2, y, color, shadow);
    }

    public static void centered(GuiGraphics g, net.minecraft.network.chat.Component text,
                                 int x, int y, int color, boolean shadow) {
        // Same centring as the String overload, using the measuring call that matches this text
        // type.
        g.m_280614_(ui(), text, x - ui().m_92852_(text) / 2, y, color, shadow);
    }

    public static void centered(GuiGraphics g, net.minecraft.util.FormattedCharSequence text,
                                 int x, int y, int color, boolean shadow) {
        g.m_280649_(ui(), text, x - ui().m_92724_(text) / 2, y, color, shadow);
    }

    /**
     * 多列对齐提示框的一行。
     * 除最后一列外各列左对齐，最后一列（数值类）右对齐。
     * 列宽按本次所有行各列最大宽度自适应。
     */
    public static final class ColLine {
        /**
         * Column strings of one row. Each row needs at least one entry, because tooltip() always
         * reads the last index.
         */
        public final String[] cols;
        /**
         * Colour applied to every column of this row.
         */
        public final int color;
        public ColLine(String[] cols, int color) { this.cols = cols; this.color = color; }
    }

    public static void tooltip(GuiGraphics g, java.util.List<?> rows, int mx, int my) {
        // Passes g.m_280182_() and g.m_280206_() as the viewW/viewH bounds of the full overload.
        tooltip(g, rows, mx, my, g.m_280182_(), g.m_280206_());
    }

    /** viewW/viewH 为可用视口尺寸，提示框被限制在视口内。 */
    public static void tooltip(GuiGraphics g, java.util.List<?> rows, int mx, int my, int viewW, int viewH) {
        if (rows == null || rows.isEmpty()) return;
        final int pad = 3;
        // Measures one glyph so the column gap follows the font size. A measure of 9 gives (int)
        // 3.6 = 3, and the max keeps the gap at 1 or more.
        int u = ui().m_92895_("件");
        int gap = Math.max(1, (int) (u * 0.4f));

        int ncol = 0;
        // ncol is the longest ColLine; plain Component rows do not count.
        for (Object r : rows) if (r instanceof ColLine cl) ncol = Math.max(ncol, cl.cols.length);
        int[] colW = new int[ncol];
        int rightW = 0;
        for (Object r : rows) {
            if (!(r instanceof ColLine cl)) continue;
            // colW[i] keeps the widest entry of each non-last column. Last-column widths go into
            // rightW instead, so a row never fills colW at its own last index.
            for (int i = 0; i < cl.cols.length - 1; i++) colW[i] = Math.max(colW[i], ui().m_92895_(cl.cols[i]));
            rightW = Math.max(rightW, ui().m_92895_(cl.cols[cl.cols.length - 1]));
        }
        // 累加列 x 偏移
        int[] colX = new int[ncol];
        // Lays out the columns left to right with a gap between them. With ncol 2, a widest first
        // column of 30 and gap 3, colX = [0, 33] and colAreaW = 33. With rightW 20, numRight = 33
        // + 3 + 20 = 56, the x at which every right-aligned value ends.
        int colAreaW = 0;
        for (int i = 0; i < ncol; i++) {
            if (i > 0) colAreaW += gap;
            colX[i] = colAreaW;
            colAreaW += colW[i];
        }
        final int numRight = colAreaW + gap + rightW;

        int w = 0;
        for (Object r : rows) {
            // A row that is not a ColLine is cast to Component, so rows may hold only these two
            // types. All ColLine rows share the width numRight.
            int lw = r instanceof ColLine cl
                    ? numRight
                    : ui().m_92852_((net.minecraft.network.chat.Component) r);
            w = Math.max(w, lw);
        }
        // Rows are 9 px apart, e.g. 3 rows give 27; like w, h leaves out the padding, which the
        // box adds on both sides.
        int h = rows.size() * 9;

        // Starts 10 px to the right of and 4 px above the cursor.
        int sx = mx + 10;
        int sy = my - 4;
        int gw = viewW;
        int gh = viewH;
        // If the padded box would pass the right or bottom edge, it is moved back to end 4 px
        // inside it, but never below 0. With viewW 320, w 100 and sx 260, 260 + 106 > 320, so sx =
        // 320 - 100 - 6 - 4 = 210.
        if (sx + w + pad * 2 > gw) sx = Math.max(0, gw - w - pad * 2 - 4);
        if (sy + h + pad * 2 > gh) sy = Math.max(0, gh - h - pad * 2 - 4);

        // The background is filled over the padded box first, then four 1 px strips are drawn over
        // it along the top, bottom, left and right edges.
        g.m_280509_(sx - pad, sy - pad, sx + w + pad, sy + h + pad, 0xF0101A2E);
        g.m_280509_(sx - pad, sy - pad, sx + w + pad, sy - pad + 1, 0xFF30466B);
        g.m_280509_(sx - pad, sy + h + pad - 1, sx + w + pad, sy + h + pad, 0xFF30466B);
        g.m_280509_(sx - pad, sy - pad, sx - pad + 1, sy + h + pad, 0xFF30466B);
        g.m_280509_(sx + w + pad - 1, sy - pad, sx + w + pad, sy + h + pad, 0xFF30466B);

        int ly = sy;
        for (Object r : rows) {
            if (r instanceof ColLine cl) {
                for (int i = 0; i < cl.cols.length; i++) {
                    if (i == cl.cols.length - 1) {
                        int vw = ui().m_92895_(cl.cols[i]);
                        // The last column ends at sx + numRight whatever the row's column count,
                        // so values line up on the right across all rows.
                        g.m_280056_(ui(), cl.cols[i], sx + numRight - vw, ly, cl.color, false);
                    } else {
                        g.m_280056_(ui(), cl.cols[i], sx + colX[i], ly, cl.color, false);
                    }
                }
            } else {
                // Component rows are drawn white at the box's left edge, without shadow.
                g.m_280614_(ui(), (net.minecraft.network.chat.Component) r, sx, ly, 0xFFFFFFFF, false);
            }
            // Same 9 px step used to compute h.
            ly += 9;
        }
    }

    /* ---- 反射取 FontManager 私有的 Map<ResourceLocation,FontSet> fontSets ----
     * Minecraft 的 fontManager 字段按类型扫描获取 */

    private static Map<ResourceLocation, FontSet> fontSets() {
        try {
            Field fmField = fontManagerField();
            if (fmField == null) {
                LOGGER.error("[HexFonts] cannot find Minecraft fontManager field (type FontManager)");
                return null;
            }
            // Reads the instance from Minecraft.m_91087_() through the field found by its type.
            FontManager fm = (FontManager) fmField.get(Minecraft.m_91087_());
            if (fm == null) {
                LOGGER.error("[HexFonts] Minecraft.fontManager field value is null");
                return null;
            }
            // fontSets[Map<ResourceLocation,FontSet>] in FontManager, MC 运行时名：FontManager.f_94999_
            Field f = null;
            // Tries "fontSets" first, then "f_94999_"; the first one found is used.
            for (String name : new String[]{"fontSets", "f_94999_"}) {
                try { f = FontManager.class.getDeclaredField(name); break; } catch (NoSuchFieldException ignored) {}
            }
            if (f == null) {
                LOGGER.error("[HexFonts] no fontSets/f_94999_ field on FontManager");
                return null;
            }
            // getDeclaredField also returns non-public fields, so the field must be opened before
            // get().
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<ResourceLocation, FontSet> map = (Map<ResourceLocation, FontSet>) f.get(fm);
            return map;
        } catch (Throwable t) {
            // Any failure, including access and cast errors, is logged and turned into null, which
            // ui() treats as a reason to use the vanilla Font.
            LOGGER.error("[HexFonts] fontSets reflection failed", t);
            return null;
        }
    }

    /** 扫描 Minecraft 声明的字段，按类型找 fontManager（不依赖字段名） */
    private static Field fontManagerField() {
        try {
            for (Field f : Minecraft.class.getDeclaredFields()) {
                // Matches on type, taking the first declared field that is FontManager or a
                // subtype, so the field's name does not matter.
                if (FontManager.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f;
                }
            }
            return null;
        } catch (Throwable t) {
            LOGGER.error("[HexFonts] field scan failed", t);
            return null;
        }
    }
}
