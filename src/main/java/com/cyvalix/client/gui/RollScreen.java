/*
 * Shows up to three choice cards sent by the server, either hex picks or forge modifiers, and
 * reports the player's choice, reroll or cancel back over the packet channel. Init lays out the
 * cards and a bottom button row. Each tick advances an entry animation value and drifts background
 * particles. renderScaled turns that value into each card's alpha, scale and offset, then draws
 * the widgets and the text over them. With the confirm setting on, a click only marks a card and
 * swaps the buttons for confirm and cancel. The closed flag allows one choice or cancel, after
 * which the screen closes or opens the hextech page.
 */
package com.cyvalix.client.gui;

import com.cyvalix.capability.PlayerData;
import com.cyvalix.client.ClientDataStore;
import com.cyvalix.config.HexConfig;
import com.cyvalix.hextech.HextechDefinition;
import com.cyvalix.hextech.HextechRegistry;
import com.cyvalix.hextech.StackTagKeys;
import com.cyvalix.network.PacketHandler;
import com.cyvalix.network.Packets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public class RollScreen extends HexScaledScreen {

    /**
     * Card size in GUI pixels; layout offsets, text wrap width and the text cut-off below all
     * derive from these.
     */
    private static final int CARD_W = 170, CARD_H = 142;

    /**
     * Server payload whose options, rarities, tier, forge, reroll and pity fields are read during
     * init and every frame.
     */
    private final Packets.S2COpenRoll msg;
    /**
     * Sized for three cards, but only the first min(3, options.size()) slots are filled, so every
     * loop over cards repeats that bound.
     */
    private final int[] cardX = new int[3];
    private final CardButton[] cards = new CardButton[3];
    /**
     * Tracks the bottom-row buttons so rebuildConfirmButtons can remove them from the screen
     * before adding new ones.
     */
    private final List<AccentButton> btns = new ArrayList<>(2);
    private final List<float[]> parts = new ArrayList<>();

    private int cardY;
    /**
     * Set once a choice or cancel is sent; every handler checks it so a double click sends no
     * second packet.
     */
    private boolean closed;
    /**
     * -1 means no card is marked; a non-negative value survives re-init and is restored there.
     */
    private int selectedIdx = -1;
    private String chosenId;
    private Component chosenName;
    /**
     * Entry animation progress from 0 to 1, driving the card stagger, button slide and glow sweep.
     */
    private float anim;
    private int pTick;
    private boolean partsInit;

    public RollScreen(Packets.S2COpenRoll msg) {
        super(Component.m_237115_(msg.forge ? "cyvalix.gui.forge_title" : "cyvalix.gui.hex_title"));
        this.msg = msg;
    }

    @Override
    protected void m_7856_() {
        btns.clear();
        int cx = guiW() / 2;
        this.cardY = guiH() / 2 - CARD_H / 2 - 10;
        for (int i = 0; i < 3 && i < msg.options.size(); i++) {
            // Three cards plus two 26 px gaps span 562 px, half of which is 281 = 255 + 26, so
            // card 0 starts at cx - 281 and card 2 ends at cx + 281, centering the row.
            this.cardX[i] = cx - 255 - 26 + i * (CARD_W + 26);
            final int idx = i;
            // Forge cards share one color from the tier; hex cards take a color per option,
            // reading rarities at the same index as options.
            int col = msg.forge ? forgeTierColor(msg.tier) : rarityColor(msg.rarities.get(idx));
            // Tier 0 maps to basic, 1 to gold and any other value to prismatic, the same mapping
            // used for the forge description and title.
            String tier = msg.forge ? Component.m_237115_("cyvalix.forge.tier." + (msg.tier == 0 ? "basic" : msg.tier == 1 ? "gold" : "prismatic")).getString() : Component.m_237115_("cyvalix.rarity." + msg.rarities.get(idx)).getString();
            this.cards[idx] = new CardButton(cardX[i], cardY, CARD_W, CARD_H, col, tier, b -> onCardClick(idx));
            String key = msg.options.get(idx);
            Minecraft mc = Minecraft.m_91087_();
            // A client language code starting with "zh" selects the form of the tag suffix.
            boolean zh = mc.f_91066_.f_92075_.startsWith("zh");
            if (msg.forge) {
                String nameKey = "cyvalix.forge." + key + ".name";
                String tierKey = "cyvalix.forge.tier." + (msg.tier == 0 ? "basic"
                        : msg.tier == 1 ? "gold" : "prismatic");
                String tierName = Component.m_237115_(tierKey).getString();
                String display = forgeCardValueText(key, msg.tier);
                this.cards[idx].nameStr = Component.m_237115_(nameKey).getString();
                // The description text carries {tierName} and {displayValue} placeholders, filled
                // with the tier label and the computed value.
                String raw = Component.m_237115_("cyvalix.forge." + key + ".desc")
                        .getString().replace("{tierName}", tierName).replace("{displayValue}", display);
                // Wraps to CARD_W - 24 = 146 px, leaving 12 px of margin on each side.
                this.cards[idx].descLines = HexFonts.ui().m_92923_(Component.m_237113_(raw), CARD_W - 24);
            } else {
                this.cards[idx].nameStr = Component.m_237115_("cyvalix.hextech." + key + ".name").getString();
                this.cards[idx].descLines = HexFonts.ui().m_92923_(Component.m_237115_("cyvalix.hextech." + key + ".desc"), CARD_W - 24);
                PlayerData.HexEntry owned = ownedHex(key);
                // -1 marks an unowned hex; renderScaled draws the owned tag only for levels of 0
                // or more.
                this.cards[idx].ownedLevel = owned == null ? -1 : owned.level;
                this.cards[idx].tagSuffix = StackTagKeys.tooltipSuffix(
                        ClientDataStore.hexDef(key), zh);
            }
            this.m_142416_(cards[idx]);
        }
        int by = cardY + CARD_H + 18;
        // With reroll, two 106 px buttons sit at cx - 112 and cx + 6, a 12 px gap around the
        // center; otherwise one cancel button at cx - 53 is centered.
        if (msg.canReroll) {
            btns.add(this.m_142416_(new AccentButton(cx - 112, by, 106, 22,
                    Component.m_237110_("cyvalix.gui.reroll", msg.rerollCost), 0xFF6FB1FF, b -> reroll())));
            btns.add(this.m_142416_(new AccentButton(cx + 6, by, 106, 22,
                    Component.m_237115_("gui.cancel"), 0xFF8A93A8, b -> cancelRoll())));
        } else {
            btns.add(this.m_142416_(new AccentButton(cx - 53, by, 106, 22,
                    Component.m_237115_("gui.cancel"), 0xFF8A93A8, b -> cancelRoll())));
        }
        // A re-init, such as a resize, keeps a selected card and its confirm pair.
        if (selectedIdx >= 0) select(selectedIdx);
    }

    @Override
    public void m_86600_() {
        // Adds 0.13 per tick, so anim reaches 1 on the eighth tick (0.13 × 8 = 1.04, clamped).
        if (anim < 1f) anim = Math.min(1f, anim + 0.13f);
        // Maps anim to -1..1; cards draw the sweep only strictly inside that range, so it vanishes
        // once anim reaches 1.
        float sweep = anim * 2f - 1f;
        for (CardButton c : cards) if (c != null) c.glowX = sweep;
        pTick++;
        ensureParts();
        for (float[] p : parts) {
            // Particles rise by their speed; once above -6 they re-enter just below the bottom at
            // a new random x.
            p[1] -= p[2];
            if (p[1] < -6f) {
                p[1] = guiH() + 6f;
                p[0] = P_RAND.nextFloat() * guiW();
            }
        }
    }

    /**
     * Built once, by whichever of tick or render runs first, so positions are spread over the GUI
     * size at that moment.
     */
    private void ensureParts() {
        if (partsInit) return;
        partsInit = true;
        // each particle: x, y, rise speed, pulse phase, size, color
        for (int i = 0; i < 14; i++) {
            // Speed ranges 0.2 to 0.5 px per tick, phase 0 to 6.28 (about one sine period), and
            // size 1 to 2.5, truncated to 1 or 2 px when drawn.
            parts.add(new float[]{P_RAND.nextFloat() * guiW(), P_RAND.nextFloat() * guiH(), 0.2f + P_RAND.nextFloat() * 0.3f, P_RAND.nextFloat() * 6.28f, 1.0f + P_RAND.nextFloat() * 1.5f, P_RAND.nextBoolean() ? 0xFF9FE4FF : 0xFFC77DFF});
        }
    }

    private static final Random P_RAND = new Random();

    private void onCardClick(int idx) {
        if (closed) return;
        if (HexConfig.CONFIRM_SELECT.get()) select(idx);
        else choose(idx);
    }

    /**
     * Marks one card and replaces the bottom row, so a reroll button present before is gone once a
     * card is selected.
     */
    private void select(int idx) {
        selectedIdx = idx;
        for (int i = 0; i < 3 && i < msg.options.size(); i++) cards[i].selected = i == idx;
        rebuildConfirmButtons();
    }

    private void rebuildConfirmButtons() {
        int cx = guiW() / 2;
        int by = cardY + CARD_H + 18;
        // Removes each tracked button from the screen before clearing the list, so no stale button
        // stays clickable.
        for (AccentButton b : btns) this.m_169411_(b);
        btns.clear();
        btns.add(this.m_142416_(new AccentButton(cx - 112, by, 106, 22,
                Component.m_237115_("cyvalix.gui.confirm_choose"), 0xFF6FB1FF, b -> choose(selectedIdx))));
        btns.add(this.m_142416_(new AccentButton(cx + 6, by, 106, 22,
                Component.m_237115_("gui.cancel"), 0xFF8A93A8, b -> cancelRoll())));
    }

    /**
     * Sends the option index rather than its id; chosenId and chosenName switch the title to the
     * "got" text in renderScaled.
     */
    private void choose(int idx) {
        if (closed) return;
        closed = true;
        chosenId = msg.options.get(idx);
        chosenName = Component.m_237115_(msg.forge ? "cyvalix.forge." + chosenId + ".name" : "cyvalix.hextech." + chosenId + ".name");
        Packets.C2SChooseRoll p = new Packets.C2SChooseRoll();
        p.index = idx;
        PacketHandler.CHANNEL.sendToServer(p);
        done();
    }

    private void cancelRoll() {
        if (closed) return;
        closed = true;
        PacketHandler.CHANNEL.sendToServer(new Packets.C2SCancelRoll());
        // With the keep-open setting, returns to the hextech page on the forge or hexes tab
        // matching this roll instead of closing.
        if (HexConfig.KEEP_WORKSHOP_OPEN.get()) {
            HextechPageScreen fresh = new HextechPageScreen();
            fresh.setInitialTab(msg.forge ? HextechPageScreen.TAB_FORGE : HextechPageScreen.TAB_HEXES);
            Minecraft.m_91087_().m_91152_(fresh);
        } else {
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape goes through cancelRoll so the server gets a cancel packet; once closed, the key
        // falls through to the default handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && !closed) {
            cancelRoll();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void done() {
        if (!HexConfig.KEEP_WORKSHOP_OPEN.get()) {
            Minecraft.m_91087_().m_91152_(null);
            return;
        }
        HextechPageScreen fresh = new HextechPageScreen();
        fresh.setInitialTab(msg.forge ? HextechPageScreen.TAB_FORGE : HextechPageScreen.TAB_HEXES);
        Minecraft.m_91087_().m_91152_(fresh);
    }

    /**
     * Sends the request only and leaves closed unset, so this screen stays open and clickable.
     */
    private void reroll() {
        if (closed) return;
        PacketHandler.CHANNEL.sendToServer(new Packets.C2SReroll());
    }

    @Override
    protected void renderScaled(GuiGraphics g, int mx, int my, float pt) {
        int cx = guiW() / 2;
        ensureParts();
        for (float[] p : parts) {
            // Alpha pulses between 0.04 and 0.24 of full, about 10 to 61 out of 255, with each
            // particle's own phase.
            int a = (int) ((0.14f + 0.1f * (float) Math.sin(pTick * 0.08f + p[3])) * 255f);
            if (a <= 8) continue;
            int sz = (int) p[4];
            g.m_280509_((int) p[0], (int) p[1], (int) p[0] + sz, (int) p[1] + sz, (a << 24) | ((int) p[5] & 0x00FFFFFF));
        }
        // Two overlapping vertical gradients form a band behind the cards that fades out above and
        // below.
        g.m_280024_(0, cardY - 30, guiW(), cardY + CARD_H + 6, 0x2A123056, 0);
        g.m_280024_(0, cardY + CARD_H - 20, guiW(), cardY + CARD_H + 30, 0, 0x2A123056);
        String tierKey = msg.forge
                ? "cyvalix.forge.tier." + (msg.tier == 0 ? "basic" : msg.tier == 1 ? "gold" : "prismatic") : null;
        Component title;
        if (chosenId != null) title = Component.m_237110_("cyvalix.gui.got", chosenName);
        else if (msg.forge) title = Component.m_237110_("cyvalix.gui.forge_title", Component.m_237115_(tierKey));
        else title = Component.m_237115_("cyvalix.gui.hex_title");
        HexFonts.centered(g, title, cx, cardY - 34, 0xFFFFFF, false);
        // The accent line under the title is 40 px wider than the title text.
        int barW = HexFonts.ui().m_92852_(title) + 40;
        g.m_280024_(cx - barW / 2, cardY - 20, cx + barW / 2, cardY - 19, 0xFF6FB1FF, 0xFF1E6FE8);
        for (int i = 0; i < 3 && i < msg.options.size(); i++) {
            // Card i starts once anim passes 0.13 × i and takes 0.74 of anim to finish; at anim
            // 0.5, card 1 has p = 0.5, e = 0.25, dy = 22 and scale 0.925.
            float p = Math.max(0f, Math.min(1f, (anim - i * 0.13f) / 0.74f));
            float e = p * p;
            cards[i].alpha = e;
            cards[i].scale = 0.9f + 0.1f * e + (isHover(mx, my, cards[i]) ? 0.04f : 0f);
            cards[i].dy = (int) ((1f - p) * 44f);
            cards[i].glowPulse = 0.6f + 0.4f * (float) Math.sin(pTick * 0.15f + i * 2.1f);
        }
        // Buttons fade in and slide up 26 px over the first 0.3 of anim, about three ticks.
        float bp = Math.max(0f, Math.min(1f, anim / 0.3f));
        for (AccentButton b : btns) {
            b.alpha = bp;
            b.dy = (int) ((1f - bp) * 26f);
        }
        // Widgets draw first so the card names and descriptions below land on top of the card
        // backgrounds.
        renderWidgets(g, mx, my, pt);
        for (int i = 0; i < 3 && i < msg.options.size(); i++) {
            int col = msg.forge ? 0xFF6FB1FF : cards[i].color;
            int ccx = cardX[i] + CARD_W / 2;
            int a = (int) (cards[i].alpha * 255f);
            int cy = cardY + cards[i].dy;
            if (cards[i].ownedLevel >= 0) {
                HexFonts.centered(g, Component.m_237110_("cyvalix.gui.owned_tag", cards[i].ownedLevel),
                        ccx, cy + 20, (a << 24) | 0xFFD28C, false);
            }
            HexFonts.centered(g, Component.m_237113_(cards[i].nameStr), ccx, cy + 42, (a << 24) | (col & 0x00FFFFFF), false);
            // A second copy of the name, one pixel lower and to the right at a third of the alpha,
            // thickens the text.
            HexFonts.centered(g, Component.m_237113_(cards[i].nameStr), ccx + 1, cy + 43, (a / 3 << 24) | (col & 0x00FFFFFF), false);
            g.m_280509_(cardX[i] + 14, cy + 56, cardX[i] + CARD_W - 14, cy + 57, 0x33505F88);
            int ly = cy + 62;
            for (FormattedCharSequence line : cards[i].descLines) {
                HexFonts.centered(g, line, ccx, ly, (a << 24) | 0xC8D0E8, false);
                ly += 11;
                // Lines step 11 px from cy + 62 and stop past cy + 136, so at most seven
                // description lines show.
                if (ly > cy + CARD_H - 6) break;
            }
            if (cards[i].tagSuffix != null) {
                HexFonts.centered(g, cards[i].tagSuffix, ccx, ly + 2, (a << 24) | 0x8FA6C8, false);
            }
        }
        // Each pity line shows the rolls left before that threshold, clamped at 0; a threshold of
        // 0 hides its half, and three spaces separate the two only when both show.
        int pG = HexConfig.PITY_GOLD.get();
        int pP = HexConfig.PITY_PRISMATIC.get();
        if (!msg.forge && (pG > 0 || pP > 0)) {
            Component line = Component.m_237119_();
            if (pG > 0) {
                line = line.m_6881_().m_7220_(Component.m_237110_("cyvalix.gui.pity_gold",
                        Math.max(0, pG - msg.pityGold)));
            }
            if (pP > 0) {
                if (!line.getString().isEmpty()) line = line.m_6881_().m_130946_("   ");
                line = line.m_6881_().m_7220_(Component.m_237110_("cyvalix.gui.pity_prismatic",
                        Math.max(0, pP - msg.pityPrismatic)));
            }
            HexFonts.centered(g, line, cx, cardY + CARD_H + 5, 0xFFC8D0E8, false);
        }
        // The hint is shown only in confirm mode, centered near the bottom of the selected card
        // and following its slide offset.
        if (selectedIdx >= 0 && HexConfig.CONFIRM_SELECT.get()) {
            int scx = cardX[selectedIdx] + CARD_W / 2;
            HexFonts.centered(g, Component.m_237115_("cyvalix.gui.selected_hint"), scx,
                    cardY + cards[selectedIdx].dy + CARD_H - 14, 0xFFFFFFFF, false);
        }
    }

    /**
     * Unknown rarity strings fall back to the pale basic color.
     */
    private static int rarityColor(String r) {
        return switch (r) {
            case "prismatic" -> 0xFFC77DFF;
            case "gold" -> 0xFFFFC94A;
            case "forge" -> 0xFF6FB1FF;
            default -> 0xFFD0D8E8;
        };
    }

    private static PlayerData.HexEntry ownedHex(String id) {
        for (PlayerData.HexEntry h : ClientDataStore.hexes)
            if (h.id.equals(id)) return h;
        return null;
    }

    private static int forgeTierColor(int tier) {
        return switch (tier) {
            case 0 -> 0xFFD0D8E8;
            case 1 -> 0xFFFFC94A;
            default -> 0xFFC77DFF;
        };
    }

    /**
     * Carries an empty message; the screen sets the animation and text fields each frame and draws
     * the name and description itself.
     */
    static class CardButton extends Button {
        private final int color;
        private final String label;
        boolean selected;
        float alpha = 1f;
        int dy;
        float scale = 1f;
        float glowPulse = 1f;
        float glowX = -2f;
        String nameStr;
        List<FormattedCharSequence> descLines;
        int ownedLevel = -1;
        String tagSuffix;

        CardButton(int x, int y, int w, int h, int color, String label, OnPress onPress) {
            super(x, y, w, h, Component.m_237119_(), onPress, Button.f_252438_);
            this.color = color;
            this.label = label;
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int topY = m_252907_() + dy;
            int a = (int) (alpha * 255);
            // The border turns white when the card is selected or hovered, otherwise it keeps the
            // card color.
            int border = selected ? 0xFFFFFFFF : (isHover(mouseX, mouseY, this) ? 0xFFFFFFFF : color);
            int cx = m_252754_() + f_93618_ / 2, cy = topY + f_93619_ / 2;
            // Scales the card around its center, so a hover scale of 1.04 grows it evenly on all
            // sides.
            int sw = (int) (f_93618_ * scale), sh = (int) (f_93619_ * scale);
            int x0 = cx - sw / 2, y0 = cy - sh / 2;
            int ga = (int) (a * glowPulse);
            // The outer glow is skipped while the pulsed alpha is below 30, so it fades out during
            // the entry animation.
            if (ga >= 30) g.m_280509_(x0 - 2, y0 - 2, x0 + sw + 2, y0 + sh + 2, (ga << 24) | (color & 0x00FFFFFF));
            g.m_280509_(x0 - 1, y0 - 1, x0 + sw + 1, y0 + sh + 1, (a << 24) | (border & 0x00FFFFFF));
            g.m_280024_(x0, y0, x0 + sw, y0 + sh, (a * 240 / 255 << 24) | 0x2C2E58, (a * 244 / 255 << 24) | 0x0D1220);
            if (glowX > -1f && glowX < 1f) {
                // Maps glowX from -1..1 onto the card width; glowX 0 puts the sweep at the card's
                // middle.
                int sx = x0 + (int) ((glowX + 1f) * 0.5f * sw);
                g.m_280509_(sx - 2, y0, sx + 2, y0 + sh, (a * 110 / 255 << 24) | (color & 0x00FFFFFF));
                g.m_280509_(sx - 1, y0, sx + 1, y0 + sh, (a << 24) | 0x00FFFFFF);
            }
            // A 16 px header band in the card color holds the tier label in dark text.
            g.m_280509_(x0, y0, x0 + sw, y0 + 16, (a << 24) | (color & 0x00FFFFFF));
            HexFonts.centered(g, label == null ? "" : label, cx, y0 + 4, (a << 24) | 0x101018, false);
            HexFonts.centered(g, "◆", cx, y0 + 22, (a << 24) | (color & 0x00FFFFFF), false);
            if (selected) g.m_280509_(x0 + 20, y0 + sh - 4, x0 + sw - 20, y0 + sh - 2, 0xFFFFFFFF);
        }
    }

    static class AccentButton extends Button {
        private final int border;
        float alpha = 1f;
        int dy;

        AccentButton(int x, int y, int w, int h, Component msg, int border, OnPress onPress) {
            super(x, y, w, h, msg, onPress, Button.f_252438_);
            this.border = border;
        }

        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float t) {
            int a = (int) (alpha * 255);
            int topY = m_252907_() + dy;
            int col = isHover(mx, my, this) ? 0xFFFFFFFF : border;
            g.m_280509_(m_252754_() - 1, topY - 1, m_252754_() + f_93618_ + 1, topY + f_93619_ + 1, (a << 24) | (col & 0x00FFFFFF));
            g.m_280509_(m_252754_(), topY, m_252754_() + f_93618_, topY + f_93619_, (a * 240 / 255 << 24) | 0x151B33);
            int txt = isHover(mx, my, this) ? 0xFFFFFFFF : 0xFFC8D0E8;
            // Assumes 8 px text height; a 22 px button puts the text 7 px below its top.
            HexFonts.centered(g, m_6035_(), m_252754_() + f_93618_ / 2, topY + (f_93619_ - 8) / 2, (a << 24) | (txt & 0x00FFFFFF), false);
        }
    }

    private static String forgeCardValueText(String id, int tier) {
        HextechDefinition.ModSpec spec = HextechRegistry.forgeMod(id);
        if (spec == null) return "?";
        // The shown value is the per-level amount times the tier multiplier, or "?" when the id
        // has no spec.
        double mult = HextechRegistry.tierMult(tier);
        double shown = spec.perLevel * mult;
        if (HextechRegistry.isPercentForgeDisplay(id)) {
            // Percent form keeps two decimals and drops trailing zeros and a bare dot: 0.125
            // becomes "12.50", then "12.5%".
            String pct = String.format(Locale.ROOT, "%.2f", shown * 100.0);
            pct = pct.replaceFirst("\\.?0+$", "");
            return pct + "%";
        }
        // Plain form keeps four decimals and drops trailing zeros, adding one 0 back after a bare
        // dot: 2.5 gives "2.5" and 3 gives "3.0".
        String s = String.format(Locale.ROOT, "%.4f", shown);
        s = s.replaceFirst("0+$", "");
        if (s.endsWith(".")) s = s + "0";
        return s;
    }
}
