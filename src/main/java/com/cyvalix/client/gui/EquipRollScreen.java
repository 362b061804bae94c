/*
 * Shows up to three equipment offers from an S2COpenRoll message as animated cards and sends the
 * player's pick, a cancel or a reroll request to the server. Setup places the cards and a bottom
 * button row. The update method advances the entry animation and the drifting particles. The
 * render pass turns the shared anim and pTick values into card alpha, scale and offset, then draws
 * the card text over the widgets. With CONFIRM_SELECT on, a click only selects a card and swaps
 * the buttons for a confirm/cancel pair. Once the closed flag is set, the screen closes or reopens
 * the workshop page on its equipment tab.
 */
package com.cyvalix.client.gui;

import com.cyvalix.capability.PlayerData;
import com.cyvalix.client.ClientDataStore;
import com.cyvalix.config.HexConfig;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/** 装备三选一选择界面。卡片与 RollScreen 同款。 */
public class EquipRollScreen extends HexScaledScreen {

    /**
     * Card size in GUI units; the height also sets the vertical centring offset (79 is half of
     * 158) and where the button row sits.
     */
    private static final int CARD_W = 180, CARD_H = 158;

    /**
     * Options, rarities and icons are read by the same index, and every loop stops at
     * options.size(), so with fewer than three options the later cards entries stay null.
     */
    private final Packets.S2COpenRoll msg;
    private final int[] cardX = new int[3];
    private final RollScreen.CardButton[] cards = new RollScreen.CardButton[3];
    /**
     * Bottom action buttons, kept in a list so the confirm pair can remove and replace them.
     */
    private final List<RollScreen.AccentButton> btns = new ArrayList<>(2);
    private int cardY;
    /**
     * Set by the first choose or cancel; after that, clicks, reroll, ESC handling and further
     * choose or cancel calls do nothing here.
     */
    private boolean closed;
    /** 已选中但未确认的卡（默认点即取；开 confirmSelect 配置才需点确认）。 */
    private int selectedIdx = -1;
    /**
     * Set on choose; once it is non-null the title switches to the "got" message built from
     * chosenName.
     */
    private String chosenId;
    private Component chosenName;
    /**
     * Entry progress from 0 to 1, raised by 0.11 per update, so it reaches 1 on the tenth call.
     */
    private float anim;
    /** 氛围粒子：升起的光點（{x,y,speed,phase,size,color} 数组存）。 */
    private final List<float[]> parts = new ArrayList<>();
    private int pTick;
    /**
     * Makes ensureParts build the 24 particles only once, whichever of update or render runs
     * first.
     */
    private boolean partsInit;
    private static final Random P_RAND = new Random();

    public EquipRollScreen(Packets.S2COpenRoll msg) {
        super(Component.m_237115_("cyvalix.gui.equip_title"));
        this.msg = msg;
    }

    /**
     * Builds cards and buttons for the current GUI size and can run again on a resize, so btns is
     * cleared first to track only this pass's buttons.
     */
    @Override
    protected void m_7856_() {
        btns.clear();
        int cx = guiW() / 2;
        // Places the card row's centre 10 units above the screen centre: guiH 300 gives cardY =
        // 150 - 89 = 61.
        cardY = guiH() / 2 - 79 - 10;
        for (int i = 0; i < 3 && i < msg.options.size(); i++) {
            // 三张卡整体居中，间距 26
            cardX[i] = cx - CARD_W * 3 / 2 - 26 + i * (CARD_W + 26);
            final int idx = i;
            // msg.rarities must hold an entry for each option; only icons may be shorter.
            int rc = rarityColor(msg.rarities.get(i));
            String rarityName = Component.m_237115_("cyvalix.rarity." + msg.rarities.get(i)).getString();
            // Each card click passes its captured index, not the option id; choose looks the id up
            // again.
            cards[i] = m_142416_(new RollScreen.CardButton(cardX[i], cardY, CARD_W, CARD_H, rc, rarityName,
                    b -> onCardClick(idx)));
        }
        // Buttons sit 18 units below the cards; two 106-wide buttons at cx - 112 and cx + 6 leave
        // a 12-unit gap around cx, and a lone cancel at cx - 53 is centred.
        int btnY = cardY + CARD_H + 18;
        if (msg.canReroll) {
            btns.add(m_142416_(new RollScreen.AccentButton(cx - 112, btnY, 106, 22,
                    Component.m_237110_("cyvalix.gui.reroll", msg.rerollCost), 0xFF6FB1FF, b -> reroll())));
            btns.add(m_142416_(new RollScreen.AccentButton(cx + 6, btnY, 106, 22,
                    Component.m_237115_("gui.cancel"), 0xFF8A93A8, b -> cancelRoll())));
        } else {
            btns.add(m_142416_(new RollScreen.AccentButton(cx - 53, btnY, 106, 22,
                    Component.m_237115_("gui.cancel"), 0xFF8A93A8, b -> cancelRoll())));
        }
        // A re-init, such as a resize, keeps a selected card and its confirm pair.
        if (selectedIdx >= 0) select(selectedIdx);
    }

    @Override
    public void m_86600_() {
        // The clamp keeps anim at exactly 1 after the tenth call instead of overshooting.
        if (anim < 1.0F) anim = Math.min(1.0F, anim + 0.11F);
        pTick++;
        ensureParts();
        // 粒子缓慢升起
        for (float[] p : parts) {
            p[1] -= p[2];
            // A particle more than 6 units above the top re-enters 6 units below the bottom at a
            // new random x, so the count stays at 24.
            if (p[1] < -6) { p[1] = guiH() + 6; p[0] = P_RAND.nextFloat() * guiW(); }
        }
    }

    private void ensureParts() {
        if (partsInit) return; partsInit = true;
        for (int i = 0; i < 24; i++) {
            // Each array is {x, y, speed 0.2–0.5, phase 0–6.28, size 1–2.5, colour}; the ARGB
            // colour is stored as a float and turned back to int at draw time.
            parts.add(new float[]{P_RAND.nextFloat() * guiW(), P_RAND.nextFloat() * guiH(),
                    0.2F + P_RAND.nextFloat() * 0.3F, P_RAND.nextFloat() * 6.28F,
                    1 + P_RAND.nextFloat() * 1.5F, P_RAND.nextBoolean() ? 0xFF9FE4FF : 0xFFC77DFF});
        }
    }

    private void onCardClick(int index) {
        if (closed) return;
        if (HexConfig.CONFIRM_SELECT.get()) select(index);
        else choose(index); // 默认：点即取
    }

    /** 选中（不立即领取）——高亮 + 出现 确认取走 / 取消。 */
    private void select(int index) {
        // Only the card at index is flagged; selecting another card moves the highlight and
        // rebuilds the same button pair.
        selectedIdx = index;
        for (int i = 0; i < 3 && i < msg.options.size(); i++) cards[i].selected = (i == index);
        rebuildConfirmButtons();
    }

    /** 仅在选中后刷新底部按钮为「确认取走 / 取消」。 */
    private void rebuildConfirmButtons() {
        int cx = guiW() / 2;
        int btnY = cardY + CARD_H + 18;
        // Old buttons are taken off the screen before the list is cleared, so the reroll button
        // goes away once a card is selected.
        for (RollScreen.AccentButton b : btns) m_169411_(b);
        btns.clear();
        btns.add(m_142416_(new RollScreen.AccentButton(cx - 112, btnY, 106, 22,
                Component.m_237115_("cyvalix.gui.confirm_choose"), 0xFF6FB1FF, b -> choose(selectedIdx))));
        btns.add(m_142416_(new RollScreen.AccentButton(cx + 6, btnY, 106, 22,
                Component.m_237115_("gui.cancel"), 0xFF8A93A8, b -> cancelRoll())));
    }

    private void choose(int index) {
        if (closed) return;
        // Set before sending, so a second click or key press cannot send another choice.
        closed = true;
        chosenId = msg.options.get(index);
        chosenName = Component.m_237115_("cyvalix.equip." + chosenId + ".name");
        Packets.C2SChooseRoll p = new Packets.C2SChooseRoll();
        // The server receives the option's position in msg.options, not its id.
        p.index = index;
        PacketHandler.CHANNEL.sendToServer(p);
        done();
    }

    private void cancelRoll() {
        if (closed) return;
        closed = true;
        // The cancel packet goes out before the screen is replaced; with KEEP_WORKSHOP_OPEN a
        // fresh workshop page opens on its equipment tab, otherwise the screen closes.
        PacketHandler.CHANNEL.sendToServer(new Packets.C2SCancelRoll());
        if (HexConfig.KEEP_WORKSHOP_OPEN.get()) {
            HextechPageScreen fresh = new HextechPageScreen(); fresh.setInitialTab(HextechPageScreen.TAB_EQUIP); Minecraft.m_91087_().m_91152_(fresh);
        } else Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC 关闭 = 取消（向服务端发取消包）
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { if (!closed) { cancelRoll(); return true; } }
        // Once closed is set, ESC is no longer claimed here and goes to the parent handling.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /** 领取后：若开配置则弹回工坊页面，否则直接关闭。 */
    private void done() {
        // Same two exits as cancelRoll, reached after a choice has been sent.
        if (!HexConfig.KEEP_WORKSHOP_OPEN.get()) { Minecraft.m_91087_().m_91152_(null); return; }
        HextechPageScreen fresh = new HextechPageScreen();
        fresh.setInitialTab(HextechPageScreen.TAB_EQUIP);
        Minecraft.m_91087_().m_91152_(fresh);
    }

    private void reroll() {
        if (closed) return;
        // Leaves closed false and changes no local state, so the cards and cancel stay usable
        // while the request is pending.
        PacketHandler.CHANNEL.sendToServer(new Packets.C2SReroll());
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float pt) {
        int cx = guiW() / 2;

        // ── 氛围粒子（蓝/紫小点，正弦发光）──
        ensureParts();
        for (float[] p : parts) {
            // 呼吸：在 0.04..0.24 间平滑
            float a = 0.14F + 0.10F * (float) Math.sin(pTick * 0.08F + p[3]);
            // With a between 0.04 and 0.24, alpha runs from about 10 to 61 out of 255.
            int alpha = (int) (a * 255);
            if (alpha <= 8) continue;
            // sz truncates the 1–2.5 size to 1 or 2; the glow square is sz + 2 wide at a third of
            // the alpha, the core sz wide, and & 0xFFFFFF drops the stored alpha so only the
            // breathing value applies.
            int sz = (int) p[4];
            // 外圈暗光 + 内芯亮点
            g.m_280509_((int) p[0] - 1, (int) p[1] - 1, (int) p[0] + sz + 1, (int) p[1] + sz + 1,
                    (alpha / 3) << 24 | ((int) p[5] & 0xFFFFFF));
            g.m_280509_((int) p[0], (int) p[1], (int) p[0] + sz, (int) p[1] + sz,
                    (alpha << 24) | ((int) p[5] & 0xFFFFFF));
        }

        // ── 顶底柔化渐暗，让标题/卡框更突出 ──
        g.m_280024_(0, cardY - 30, guiW(), cardY + CARD_H + 6, 0x2A123056, 0x00000000);
        g.m_280024_(0, cardY + CARD_H - 20, guiW(), cardY + CARD_H + 30, 0x00000000, 0x2A123056);

        // 标题
        Component title = chosenId != null
                ? Component.m_237110_("cyvalix.gui.got", chosenName)
                : Component.m_237115_("cyvalix.gui.equip_title");
        HexFonts.centered(g, title, cx, cardY - 34, 0xFFFFFF, false);
        // The underline is 40 units wider than the title text and centred under it.
        int bar = HexFonts.ui().m_92852_(title) + 40;
        g.m_280024_(cx - bar / 2, cardY - 20, cx + bar / 2, cardY - 19, 0xFFC77DFF, 0xFF7A6BFF);

        // 卡片依次入场
        for (int i = 0; i < 3 && i < msg.options.size(); i++) {
            // Card i starts 0.13 later in anim and needs 0.74 of it to finish: card 0 is fully in
            // at anim 0.74, card 1 at 0.87, card 2 at 1.0.
            float r = Math.max(0F, Math.min(1F, (anim - i * 0.13F) / 0.74F));
            // Squared easing: at r = 0.5 a card has alpha 0.25, scale 0.925 and is still 22 units
            // low.
            float ea = r * r;
            cards[i].alpha = ea;
            cards[i].scale = 0.90F + 0.10F * ea;
            cards[i].dy = (int) ((1F - r) * 44);
            // A phase step of 2.1 per card keeps the three glows out of step.
            cards[i].glowPulse = 0.6F + 0.4F * (float) Math.sin(pTick * 0.15F + i * 2.1F);
        }
        // Buttons finish their fade and 26-unit slide once anim reaches 0.30, which happens on the
        // third update.
        float bAlpha = Math.max(0F, Math.min(1F, anim / 0.30F));
        for (RollScreen.AccentButton b : btns) { b.alpha = bAlpha; b.dy = (int) ((1F - bAlpha) * 26); }

        // Card and button values are set before this call so the widgets draw with this frame's
        // animation.
        renderWidgets(g, mx, my, pt);

        // 内容（卡框上色后叠加）
        for (int i = 0; i < 3 && i < msg.options.size(); i++) {
            String id = msg.options.get(i);
            Component name = Component.m_237115_("cyvalix.equip." + id + ".name");
            Component desc = Component.m_237115_("cyvalix.equip." + id + ".desc");
            int rc = rarityColor(msg.rarities.get(i));
            int cardCx = cardX[i] + CARD_W / 2;
            // Card text uses the card's eased alpha and offset, so it fades and slides with the
            // frame.
            int a = (int) (cards[i].alpha * 255);
            int topY = cardY + cards[i].dy;

            // msg.icons may be shorter than options; any missing entry falls back to a diamond
            // glyph.
            String icon = i < msg.icons.size() ? msg.icons.get(i) : "◆";
            // 已拥有时显示等级标签
            PlayerData.EquipEntry owned = ownedEquip(id);
            if (owned != null) {
                HexFonts.centered(g, Component.m_237110_("cyvalix.gui.owned_tag", owned.level), cardCx, topY + 14,
                        (a << 24) | 0xFFD28C, false);
            }
            // 图标：本色 + 半透明发光层
            HexFonts.centered(g, icon, cardCx, topY + 26, (a << 24) | (rc & 0xFFFFFF), false);
            // The same glyph is drawn a second time at about 51% (130/255) of the card alpha on
            // top of the first.
            int glowA = a * 130 / 255;
            HexFonts.centered(g, icon, cardCx, topY + 26, (glowA << 24) | (rc & 0xFFFFFF), false);
            HexFonts.centered(g, name, cardCx, topY + 52, (a << 24) | (rc & 0xFFFFFF), false);

            g.m_280509_(cardX[i] + 14, topY + 64, cardX[i] + CARD_W - 14, topY + 65, 0x33505F88);

            // Descriptions wrap to 154 units (CARD_W - 26); rows are 11 apart from topY + 70 and
            // stop once the next row would start below topY + 150.
            List<FormattedCharSequence> lines = HexFonts.ui().m_92923_(desc, CARD_W - 26);
            int ly = topY + 70;
            for (FormattedCharSequence line : lines) {
                HexFonts.centered(g, line, cardCx, ly, (a << 24) | 0xC8D0E8, false);
                ly += 11;
                if (ly > topY + CARD_H - 8) break;
            }
            // 出售提示（让「卖」一目了然）
            HexFonts.centered(g, Component.m_237115_("cyvalix.gui.equip_sell_tag"), cardCx,
                    topY + CARD_H - 12, (a << 24) | 0xFFD28C, false);
        }
        // 选中后、需要确认时的提示
        if (selectedIdx >= 0 && HexConfig.CONFIRM_SELECT.get()) {
            // selectedIdx is set only by select with a clicked card's index; the hint sits 5 units
            // below that card and follows its slide.
            HexFonts.centered(g, Component.m_237115_("cyvalix.gui.selected_hint"),
                    cardX[selectedIdx] + CARD_W / 2, cardY + cards[selectedIdx].dy + CARD_H + 5,
                    0xFFFFFFFF, false);
        }
    }

    /**
     * Maps a rarity key to an ARGB colour: "prismatic" and "silver" have their own, and every
     * other key gets 0xFFFFC94A.
     */
    private static int rarityColor(String k) {
        switch (k) { case "prismatic": return 0xFFC77DFF;
            case "silver": return 0xFFD8D8D8; default: return 0xFFFFC94A; }
    }

    /** 客户端缓存中已拥有的同名装备，没有则 null。 */
    private static PlayerData.EquipEntry ownedEquip(String id) {
        // Linear scan of the client-side cache; the first entry with a matching id wins.
        for (PlayerData.EquipEntry e : ClientDataStore.equipment) if (e.id.equals(id)) return e;
        return null;
    }

}
