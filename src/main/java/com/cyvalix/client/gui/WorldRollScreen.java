/*
 * Shows up to three world-hex options sent by the server as cards, plays an opening animation,
 * then lets the player pick one or cancel. For the first ANIM_MS after the first init,
 * renderScaled draws the cards by hand with a staggered slide and fade. After that it renders the
 * real CardButton widgets and draws the card text over them. A card click either sends the choice
 * at once or, when CONFIRM_SELECT is on, only selects the card and adds a confirm button. Choosing
 * and cancelling both set the shared closed flag before sending their packet, so a second click or
 * ESC sends nothing more. Both then open WorldHexScreen or close the screen, depending on
 * KEEP_WORKSHOP_OPEN.
 */
package com.cyvalix.client.gui;

import com.cyvalix.config.HexConfig;
import com.cyvalix.hextech.WorldHexDefinition;
import com.cyvalix.hextech.WorldHexRegistry;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * 世界能力骰开包界面。
 * 进场时三张卡依次从下方滑入并渐显；
 * 依据配置可二次确认，也可取消。
 */
public class WorldRollScreen extends HexScaledScreen {

    /**
     * Card size in scaled GUI units; init places the cards 26 units apart.
     */
    private static final int CARD_W = 170, CARD_H = 142;
    /**
     * The narration supplier hands back the default narration unchanged.
     */
    private static final net.minecraft.client.gui.components.Button.CreateNarration NARR = s -> s.get();

    /**
     * Server message; options is read by index from 0 to 2, and drawXp is shown on every card.
     */
    private final Packets.S2CWorldDrawOptions msg;
    /**
     * All three entries get the same value, and only cardY[0] is read afterwards.
     */
    private final int[] cardY = new int[3];
    private final int[] cardX = new int[3];
    private final CardButton[] cards = new CardButton[3];

    private boolean closed = false;
    private int selectedIdx = -1;   // 二次确认模式下已选中的卡
    /**
     * Set by choose; once it is non-null, the title switches to the result and the animation
     * branch is skipped.
     */
    private String chosenId;
    private Component chosenName;
    private Button cancelBtn, confirmBtn;

    // 开包动画：0→1 起始时间戳
    private long openAt = -1L;
    /**
     * t reaches 1 after 1100 ms, and each card's slide-in takes one third of that.
     */
    private static final int ANIM_MS = 1100;

    public WorldRollScreen(Packets.S2CWorldDrawOptions msg) {
        super(Component.m_237115_("cyvalix.gui.world_hex_title"));
        this.msg = msg;
    }

    /**
     * A flat blue button whose border and text brighten on hover.
     */
    static class WBtn extends net.minecraft.client.gui.components.Button {
        WBtn(int x, int y, int w, int h, net.minecraft.network.chat.Component label, net.minecraft.client.gui.components.Button.OnPress onPress) {
            super(x, y, w, h, label, onPress, NARR);
        }
        @Override @SuppressWarnings("null")
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
            boolean hover = HexScaledScreen.isHover(mouseX, mouseY, this);
            int border = hover ? 0xFF8BD4FF : 0xFF1E6FE8;
            int text   = hover ? 0xFFFFFFFF : 0xFF9FB6FF;
            // Fills a rectangle one pixel larger than the button before the gradient covers the
            // inside, which leaves a 1px border.
            g.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, border);
            g.m_280024_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF1E3A66, 0xFF0B1530);
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, 0xFF4AC7FF);
            HexFonts.centered(g, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, text, false);
        }
    }

    @Override @SuppressWarnings("null")
    protected void m_7856_() {
        // The timestamp is set only on the first init, so a resize does not restart the animation.
        if (openAt < 0) openAt = System.currentTimeMillis();

        int cx = guiW() / 2;
        cardY[0] = cardY[1] = cardY[2] = guiH() / 2 - CARD_H / 2 - 10;
        for (int i = 0; i < 3 && i < msg.options.size(); i++) {
            // Example with guiW 640, so cx is 320: i=0 gives 320-255-26=39, then 235, then 431,
            // which centres the middle card on cx.
            cardX[i] = cx - CARD_W * 3 / 2 - 26 + i * (CARD_W + 26);
            final int idx = i;
            WorldHexDefinition def = WorldHexRegistry.get(msg.options.get(idx));
            // An id missing from the registry gets an empty category label and the default grey
            // colour.
            String catLabel = def == null ? "" : Component.m_237115_("cyvalix.worldhex.category." + def.category).getString();
            int col = def == null ? 0xFFD0D8E8 : rarityColor(def.rarity);
            cards[idx] = new CardButton(cardX[i], cardY[0], CARD_W, CARD_H, col, catLabel,
                    b -> onCardClick(idx));
            m_142416_(cards[idx]);
        }
        // When nothing is selected, cancel sits alone, centred below the cards.
        cancelBtn = new WBtn(cx - 53, cardY[0] + CARD_H + 18, 106, 22,
                Component.m_237115_("gui.cancel"), b -> cancelRoll());
        m_142416_(cancelBtn);
        // A re-init, such as a resize, keeps a selected card and the confirm button.
        if (selectedIdx >= 0) select(selectedIdx);
    }

    private void onCardClick(int idx) {
        // After a choice or a cancel, further card clicks are ignored.
        if (closed) return;
        if (HexConfig.CONFIRM_SELECT.get()) {
            select(idx);
        } else {
            choose(idx);
        }
    }

    /**
     * Each call removes cancel and any old confirm and recreates both, so repeated clicks never
     * stack buttons; confirm goes left of centre and cancel right.
     */
    private void select(int idx) {
        selectedIdx = idx;
        for (int i = 0; i < 3 && i < msg.options.size(); i++) {
            cards[i].selected = (i == idx);
        }
        int cx = guiW() / 2;
        m_169411_(cancelBtn);
        if (confirmBtn != null) m_169411_(confirmBtn);
        confirmBtn = new WBtn(cx - 112, cardY[0] + CARD_H + 18, 106, 22,
                Component.m_237115_("cyvalix.gui.confirm_choose"), b -> choose(selectedIdx));
        cancelBtn = new WBtn(cx + 6, cardY[0] + CARD_H + 18, 106, 22,
                Component.m_237115_("gui.cancel"), b -> cancelRoll());
        m_142416_(confirmBtn);
        m_142416_(cancelBtn);
    }

    private void choose(int idx) {
        if (closed) return;
        // Closed is set before the packet goes out, so a double click cannot send two
        // confirmations.
        closed = true;
        chosenId = msg.options.get(idx);
        WorldHexDefinition def = WorldHexRegistry.get(chosenId);
        // An unregistered id falls back to its raw text as the name.
        chosenName = def == null ? Component.m_237113_(chosenId)
                : Component.m_237115_("cyvalix.worldhex." + chosenId + ".name");
        Packets.C2SConfirmWorldHex p = new Packets.C2SConfirmWorldHex();
        // Only the index is sent, not the id.
        p.index = idx;
        PacketHandler.CHANNEL.sendToServer(p);
        done();
    }

    private void cancelRoll() {
        if (closed) return;
        // This guard is shared with choose, so cancel and confirm together send at most one
        // packet.
        closed = true;
        PacketHandler.CHANNEL.sendToServer(new Packets.C2SCancelRoll());
        if (HexConfig.KEEP_WORKSHOP_OPEN.get()) {
            Minecraft.m_91087_().m_91152_(new WorldHexScreen());
        } else {
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    /** ESC 关闭 = 取消。 */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC is intercepted only while the screen is still open; after that it falls through to
        // the default handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && !closed) {
            cancelRoll();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Uses the same screen switch as cancelRoll, but sends no packet of its own.
     */
    private void done() {
        // closed=true → 本屏不再拦 ESC；keepWorkshopOpen 开→回工坊，关→关
        if (HexConfig.KEEP_WORKSHOP_OPEN.get()) {
            Minecraft.m_91087_().m_91152_(new WorldHexScreen());
        } else {
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    @Override
    @SuppressWarnings("null")
    protected void renderScaled(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int cx = guiW() / 2;

        // 顶部标题：永远可见，有色彩与下划线
        Component title = chosenId != null ? Component.m_237110_("cyvalix.gui.got", chosenName)
                : Component.m_237115_("cyvalix.gui.world_hex_title");
        HexFonts.centered(g, title, cx, cardY[0] - 34, 0xFFFFFF, false);
        // The underline spans the title's width plus 20 units on each side.
        int tw = HexFonts.ui().m_92852_(title) + 40;
        g.m_280024_(cx - tw / 2, cardY[0] - 20, cx + tw / 2, cardY[0] - 19, 0xFFFFC94A, 0xFFC77DFF);

        // Example: 550 ms after opening, t is 0.5; it clamps at 1 from 1100 ms on.
        float t = Math.min(1f, (System.currentTimeMillis() - openAt) / (float) ANIM_MS);

        // While this branch runs, no widgets are rendered; the cards are drawn entirely by
        // drawAnimatedCard.
        if (chosenId == null && t < 1f) {
            // 开包动画：三张卡依次"弹"出（用 alpha+位置模拟）
            // 背景扫过一道光条
            int sweep = (int)(t * (guiW() + 320)) - 160;
            g.m_280509_(sweep, 0, sweep + 60, guiH(), 0x18FFFFFF);
            g.m_280509_(sweep + 14, 0, sweep + 46, guiH(), 0x10FFC94A);

            // 卡片弹出：每张延迟三分之一动画时长，从下方滑入并渐显
            for (int i = 0; i < 3 && i < msg.options.size(); i++) {
                WorldHexDefinition def = WorldHexRegistry.get(msg.options.get(i));
                // Unregistered options are not drawn here or in the later text pass.
                if (def == null) continue;
                // At t=0.5, card 0 has ti=1 (clamped from 1.5), card 1 has 0.5 and card 2 has 0,
                // so the cards arrive one after another.
                float ti = Math.min(1f, Math.max(0f, (t * 3f) - i));
                // Cubic ease-out: ti=0.5 gives eased 0.875, so dy is (int)3.25=3 and alpha is
                // 40+188=228.
                float eased = 1 - (1 - ti) * (1 - ti) * (1 - ti);
                int dy = (int)((1 - eased) * 26);
                int a = 40 + (int)(eased * 215);
                drawAnimatedCard(g, i, def, dy, a);
            }
            // "抽取中"提示
            HexFonts.centered(g, Component.m_237115_("cyvalix.worldhex.anim_draw"),
                    cx, cardY[0] + CARD_H + 26, 0xFF9FB6FF, false);
        } else {
            // 动画结束：渲染正常的卡 + 控件
            renderWidgets(g, mouseX, mouseY, partialTicks);
            // 卡片文字（按钮已画渐变），在按钮之上
            for (int i = 0; i < 3 && i < msg.options.size(); i++) {
                WorldHexDefinition def = WorldHexRegistry.get(msg.options.get(i));
                if (def == null) continue;
                int col = rarityColor(def.rarity);
                drawCardText(g, i, def, col, cardX[i] + CARD_W / 2, cardY[0]);
            }
            // The hint appears only in confirm mode and sits near the bottom of the selected card.
            if (selectedIdx >= 0 && HexConfig.CONFIRM_SELECT.get()) {
                HexFonts.centered(g, Component.m_237115_("cyvalix.gui.selected_hint"),
                        cardX[selectedIdx] + CARD_W / 2, cardY[0] + CARD_H - 14, 0xFFFFFFFF, false);
            }
        }
    }

    /**
     * Mimics CardButton's look with a variable alpha and a vertical offset, because the real
     * buttons are not rendered during the animation.
     */
    private void drawAnimatedCard(GuiGraphics g, int idx, WorldHexDefinition def, int dy, int alpha) {
        int col = rarityColor(def.rarity);
        int x = cardX[idx], y = cardY[0] + dy, midX = x + CARD_W / 2;
        // 描边 + 渐变背景
        g.m_280509_(x - 3, y - 3, x + CARD_W + 3, y + CARD_H + 3, (alpha >> 1) << 24 | (col & 0xFFFFFF));
        g.m_280509_(x - 1, y - 1, x + CARD_W + 1, y + CARD_H + 1, (alpha << 24) | (col & 0xFFFFFF));
        // The background alpha is scaled by 240/255 to match CardButton's 0xF0 gradient at full
        // opacity.
        g.m_280024_(x, y, x + CARD_W, y + CARD_H, ((alpha * 240 / 255) << 24) | 0x2C2E58, ((alpha * 240 / 255) << 24) | 0x0D1220);
        g.m_280509_(x, y, x + CARD_W, y + 16, (alpha << 24) | (col & 0xFFFFFF));
        HexFonts.centered(g, catLabel(def), midX, y + 4, 0xFF101018, false);
        HexFonts.centered(g, "◆", midX, y + 22, col, false);
        drawCardText(g, idx, def, col, midX, y);
    }

    private void drawCardText(GuiGraphics g, int idx, WorldHexDefinition def, int col, int midX, int y) {
        Component name = Component.m_237115_("cyvalix.worldhex." + def.id + ".name");
        Component desc = Component.m_237115_("cyvalix.worldhex." + def.id + ".desc");
        HexFonts.centered(g, name, midX, y + 42, col, false);
        g.m_280509_(midX - CARD_W / 2 + 14, y + 56, midX + CARD_W / 2 - 14, y + 57, 0x33505F88);
        // The description wraps to CARD_W-24 units; each line is 11 units apart.
        List<FormattedCharSequence> lines = HexFonts.ui().m_92923_(desc, CARD_W - 24);
        int ty = y + 62;
        for (FormattedCharSequence line : lines) {
            HexFonts.centered(g, line, midX, ty, 0xFFC8D0E8, false);
            ty += 11;
            // The check runs after drawing, so lines land at offsets 62 to 128, and at most 7 are
            // drawn before ty reaches 139 and passes 136.
            if (ty > y + CARD_H - 6) break;
        }
        // The cost footer shows the draw cost from the server message, the same for every card.
        HexFonts.centered(g, Component.m_237110_("cyvalix.worldhex.cost_xp", msg.drawXp),
                midX, y + CARD_H - 4, 0xFF9FB6FF, false);
    }

    /* ===================== 通用 ===================== */

    private static String catLabel(WorldHexDefinition def) {
        // Returns an empty string for a null definition; otherwise it gives the translated
        // category name.
        return def == null ? "" : Component.m_237115_("cyvalix.worldhex.category." + def.category).getString();
    }

    private static int rarityColor(String rarity) {
        // Any rarity other than gold or prismatic gets the default grey.
        return switch (rarity) {
            case "gold" -> 0xFFFFC94A;
            case "prismatic" -> 0xFFC77DFF;
            default -> 0xFFD0D8E8;
        };
    }

    /** 卡片按钮 + 选中高亮 + 显式描边。 */
    static class CardButton extends net.minecraft.client.gui.components.Button {
        /**
         * Tint for the glow, top band and diamond; the category text is drawn in the band, and the
         * button message itself stays empty.
         */
        private final int color;
        private final String label;
        boolean selected;
        CardButton(int x, int y, int w, int h, int color, String label, OnPress onPress) {
            super(x, y, w, h, Component.m_237119_(), onPress, f_252438_);
            this.color = color;
            this.label = label;
        }
        @Override @SuppressWarnings("null")
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
            // A selected card always draws as hovered.
            boolean hover = HexScaledScreen.isHover(mouseX, mouseY, this) || selected;
            int border = selected ? 0xFFFFFFFF : (hover ? 0xFFFFFFFF : color);
            // 外发光
            g.m_280509_(m_252754_() - 3, m_252907_() - 3, m_252754_() + f_93618_ + 3, m_252907_() + f_93619_ + 3, 0x66000000 | (color & 0xFFFFFF));
            g.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, 0xFF000000 | (border & 0xFFFFFF));
            // 渐变底
            g.m_280024_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xF02C2E58, 0xF00D1220);
            // 顶部色带
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 16, 0xFF000000 | (color & 0xFFFFFF));
            HexFonts.centered(g, label, m_252754_() + f_93618_ / 2, m_252907_() + 4, 0xFF101018, false);
            HexFonts.centered(g, "◆", m_252754_() + f_93618_ / 2, m_252907_() + 22, 0xFF000000 | (color & 0xFFFFFF), false);
            // A white bar near the bottom edge marks the selected card.
            if (selected) {
                g.m_280509_(m_252754_() + 20, m_252907_() + f_93619_ - 4, m_252754_() + f_93618_ - 20, m_252907_() + f_93619_ - 2, 0xFFFFFFFF);
            }
        }
    }
}
