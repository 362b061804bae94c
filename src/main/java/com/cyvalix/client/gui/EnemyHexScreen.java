/*
 * Screen for buying enemy hexes and enemy forges: two buttons send buy packets, and every frame it
 * draws counts, progress and prices from ClientDataStore plus two owned lists parsed from summary
 * strings. renderScaled empties tips each frame, drawOwned records a hover box for each entry it
 * draws, and drawTips, called after the widgets, draws the full text for any box under the mouse.
 * drawTips therefore depends on drawOwned having run earlier in the same frame.
 */
package com.cyvalix.client.gui;

import com.cyvalix.client.ClientDataStore;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * 敌方海克斯 / 敌方锻造界面：购买按钮、进度与已拥有列表。
 */
public class EnemyHexScreen extends HexScaledScreen {
    public EnemyHexScreen() {
        super(Component.m_237115_("cyvalix.gui.enemy_hex_title"));
    }

    /**
     * Narration returns the button's default message unchanged.
     */
    private static final Button.CreateNarration NARR = sup -> sup.get();
    static class WBtn extends Button {
        WBtn(int x, int y, int w, int h, Component l, OnPress p) { super(x, y, w, h, l, p, NARR); }
        /**
         * Draws a one-pixel border, a vertical gradient fill, a one-pixel top highlight and the
         * centred label; hovering brightens the border and the text.
         */
        @Override public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            boolean hov = HexScaledScreen.isHover(mx, my, this);
            int border = hov ? 0xFF8BD4FF : 0xFF1E6FE8;
            int text = hov ? 0xFFFFFFFF : 0xFF9FB6FF;
            g.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, border);
            g.m_280024_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF1E3A66, 0xFF0B1530);
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, 0xFF4AC7FF);
            // (height − 8) / 2 centres text about 8 px tall; for a height of 20 the label sits 6
            // px down.
            HexFonts.centered(g, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, text, false);
        }
    }

    @Override
    protected void m_7856_() {
        this.m_142416_(new WBtn(guiW() - 96, guiH() - 30, 80, 20, Component.m_237115_("gui.back"), b -> m_7379_()));
        int cx = guiW() / 2;
        this.m_142416_(new WBtn(cx - 190, 96, 180, 20,
                Component.m_237115_("cyvalix.gui.enemy_hex_btn_draw"), b -> {
            // The packet is sent only when the connection getter returns non-null; otherwise the
            // click does nothing.
            if (Minecraft.m_91087_().m_91403_() != null)
                PacketHandler.CHANNEL.sendToServer(new Packets.C2SBuyEnemyHex());
        }));
        this.m_142416_(new WBtn(cx + 10, 96, 180, 20,
                Component.m_237115_("cyvalix.gui.enemy_forge_btn_draw"), b -> {
            if (Minecraft.m_91087_().m_91403_() != null)
                PacketHandler.CHANNEL.sendToServer(new Packets.C2SBuyEnemyForge());
        }));
    }

    @Override protected void renderScaled(GuiGraphics g, int mx, int my, float pt) {
        // Hover boxes are rebuilt every frame, so boxes from the previous layout never linger.
        tips.clear();
        int cx = guiW() / 2;
        Component title = Component.m_237115_("cyvalix.gui.enemy_hex_title");
        HexFonts.centered(g, title, cx, 12, 0xFFFFC94A, false);
        int tw = HexFonts.ui().m_92852_(title) + 40;
        g.m_280024_(cx - tw / 2, 24, cx + tw / 2, 25, 0xFFFFC94A, 0xFFC77DFF);

        int y = 40;
        Component desc = Component.m_237115_("cyvalix.gui.enemy_hex_desc");
        // Wrap width is min(440, guiW − 40); for guiW = 400 lines wrap at 360, and each line
        // advances y by 11.
        for (FormattedCharSequence line : HexFonts.ui().m_92923_(desc, Math.min(440, guiW() - 40))) {
            HexFonts.centered(g, line, cx, y, 0xFFA9B4CC, false);
            y += 11;
        }
        y += 3;
        HexFonts.centered(g, Component.m_237110_("cyvalix.gui.enemy_hex_status",
                        ClientDataStore.enemyHexCount, ClientDataStore.enemyForgeCount),
                cx, y, 0xFFFFD97A, false);
        y += 12;
        HexFonts.centered(g, Component.m_237110_("cyvalix.gui.enemy_hex_progress",
                        ClientDataStore.drawToEnemy, ClientDataStore.enemyHexNeed,
                        ClientDataStore.forgeToEnemy, ClientDataStore.enemyForgeNeed),
                cx, y, 0xFFD0D8E8, false);

        int btnY = 96;
        // Prices are centred at cx ± 100, which is the midpoint of each button: the left button
        // spans cx−190 to cx−10 and the right spans cx+10 to cx+190.
        HexFonts.centered(g, Component.m_237110_("cyvalix.gui.enemy_hex_price",
                        ClientDataStore.enemyHexXpCost, ClientDataStore.enemyHexCoinCost),
                cx - 100, btnY + 24, 0xFF8FA6C8, false);
        HexFonts.centered(g, Component.m_237110_("cyvalix.gui.enemy_forge_price",
                        ClientDataStore.enemyForgeXpCost, ClientDataStore.enemyForgeCoinCost),
                cx + 100, btnY + 24, 0xFF8FA6C8, false);

        int poolY = btnY + 40;
        drawOwned(g, "cyvalix.gui.enemy_hex_owned", HextechRegistry.ENEMY_HEX_POOL, ClientDataStore.enemyHexSummary,
                "cyvalix.gui.enemy_hex.", cx - 200, poolY);
        drawOwned(g, "cyvalix.gui.enemy_forge_owned", HextechRegistry.ENEMY_FORGE_POOL, ClientDataStore.enemyForgeSummary,
                "cyvalix.gui.enemy_forge.", cx + 10, poolY);
        g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.enemy_hex_note"),
                cx - 200, guiH() - 24, 0xFF8FA6C8, false);
        // Text is drawn first, then widgets, then tooltips last so they sit above everything.
        renderWidgets(g, mx, my, pt);
        drawTips(g, mx, my);
    }

    // hover tooltip：每个拥有项 {x,y,w,fullText}
    private final List<Object[]> tips = new ArrayList<>();

    /** 拥有列表：紧凑（名称×n，5 行一列换行），鼠标悬停项显示完整效果说明。 */
    private void drawOwned(GuiGraphics g, String titleKey, List<String> pool, String summary, String prefix, int x, int y) {
        // The summary reads "id:count|id:count" and splits each part at its last colon, so
        // "a:2|b:x|c:1" gives a=2 and c=1; parts with no colon after the first character or with a
        // bad number are skipped, and a repeated id keeps its last count.
        Map<String, Integer> counts = new LinkedHashMap<>();
        if (summary != null && !summary.isEmpty()) {
            for (String part : summary.split("\\|")) {
                int ci = part.lastIndexOf(':');
                if (ci > 0) try { counts.put(part.substring(0, ci), Integer.parseInt(part.substring(ci + 1))); }
                catch (NumberFormatException ignored) {}
            }
        }
        // The total sums every parsed count, including ids not in pool, so a=2 and c=1 shows 3.
        int total = 0; for (int c : counts.values()) total += c;
        g.m_280056_(HexFonts.ui(), Component.m_237115_(titleKey).getString() + " · " + total, x, y, 0xFF9FB6FF, false);
        if (counts.isEmpty()) {
            g.m_280614_(HexFonts.ui(), Component.m_237115_("cyvalix.gui.enemy_hex_empty"), x, y + 14, 0xFF6C7A93, false);
            return;
        }
        final int rows = 5, colW = 64;
        int col = 0, row = 0;
        // Drawing order follows pool, so summary ids missing from pool are counted but never
        // listed.
        for (String id : pool) {
            Integer n = counts.get(id);
            if (n == null) continue;
            String full = Component.m_237115_(prefix + id).getString();
            // The short label is the translated text before its first space; the full text goes to
            // the tooltip.
            int sp = full.indexOf(' ');
            String name = sp > 0 ? full.substring(0, sp) : full;
            // After five rows the list moves to the next column, so the sixth entry lands at x +
            // 64, row 0.
            if (row == rows) { row = 0; col++; }
            int tx = x + col * colW, ty = y + 14 + row * 12;   // 每列 rows 行，列宽 colW
            g.m_280056_(HexFonts.ui(), name + " ×" + n, tx, ty, 0xFFD0D8E8, false);
            int w = HexFonts.ui().m_92895_(name + " ×" + n);
            tips.add(new Object[]{tx, ty, w, full + " · " + Component.m_237110_("cyvalix.unit.layers_n", n).getString()});
            row++;
        }
    }

    /** hover 显示完整效果说明。 */
    private void drawTips(GuiGraphics g, int mx, int my) {
        for (Object[] o : tips) {
            int x = (int) o[0], y = (int) o[1], w = (int) o[2];
            // The hover box spans x to x + w horizontally and y − 1 to y + 9 vertically, with both
            // edges included.
            if (mx < x || mx > x + w || my < y - 1 || my > y + 9) continue;
            String t = (String) o[3];
            // bx is capped at guiW − tw − 6, which keeps the tooltip's right edge at most guiW −
            // 6; for guiW = 400 and tw = 120, bx ≤ 274.
            int tw = HexFonts.ui().m_92895_(t) + 8, bx = Math.min(x, guiW() - tw - 6);
            g.m_280509_(bx - 2, y - 5, bx + tw, y + 11, 0xF00B1530);
            g.m_280509_(bx - 2, y - 5, bx + tw, y - 4, 0xFF4AC7FF);
            g.m_280056_(HexFonts.ui(), t, bx + 2, y - 2, 0xFFD0D8E8, false);
        }
    }
}
