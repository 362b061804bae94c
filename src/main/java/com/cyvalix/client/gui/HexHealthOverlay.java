/*
 * Replaces the vanilla health, armor and food HUD elements with three stacked labelled boxes, each
 * showing a value and a fill bar. While HP_ENABLED is on and a player exists, onOverlayPre cancels
 * those three vanilla overlays. onRender, which runs after the GUI is drawn, places the stack and
 * draws each box through row() using HexFonts.ui().
 */
package com.cyvalix.client.gui;

import com.cyvalix.config.HexConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class HexHealthOverlay {

    private static final int BOX_W = 96;
    private static final int BOX_H = 13;
    private static final int ROW_GAP = 2;
    /**
     * Height of the whole stack, 13 × 3 + 2 × 2 = 43, used to keep the bottom row on screen.
     */
    private static final int TOTAL_H = BOX_H * 3 + ROW_GAP * 2;

    @SubscribeEvent
    public static void onOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (!HexConfig.HP_ENABLED.get()) return;
        if (Minecraft.m_91087_().f_91074_ == null) return;
        NamedGuiOverlay t = event.getOverlay();
        if (t == VanillaGuiOverlay.PLAYER_HEALTH.type()
                || t == VanillaGuiOverlay.ARMOR_LEVEL.type()
                || t == VanillaGuiOverlay.FOOD_LEVEL.type()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;
        if (!HexConfig.HP_ENABLED.get()) return;

        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        int x;
        int y;
        // Positive HP_X and HP_Y are read as parts of 4000 of the screen size; for example, HP_X
        // 1000 on width 400 gives x = 100. A value of zero or below picks the default spot.
        if (HexConfig.HP_X.get() > 0) {
            x = HexConfig.HP_X.get() * sw / 4000;
        } else {
            x = sw / 2 - 91;
        }
        if (HexConfig.HP_Y.get() > 0) {
            y = HexConfig.HP_Y.get() * sh / 4000;
        } else {
            y = sh - 39 - 30;
        }
        // Clamped so the boxes stay inside the screen; the 1 px frame drawn by row() sits just
        // outside this range.
        x = Math.max(0, Math.min(sw - BOX_W, x));
        y = Math.max(0, Math.min(sh - TOTAL_H, y));

        GuiGraphics g = event.getGuiGraphics();

        // 血条
        float cur = player.m_21223_();
        float max = player.m_21233_();
        // A zero max gives ratio 0 instead of dividing by zero. The value text then takes one of
        // three colours, split at ratios 0.5 and 0.3.
        float ratio = max > 0 ? cur / max : 0;
        int hpCol = ratio > 0.5f ? 0xFFFFFFFF : ratio > 0.3f ? 0xFFFFFF00 : 0xFFFF5555;
        row(g, x, y, 
            Component.m_237115_("cyvalix.hud.hp").getString(),
            String.format("%.0f/%.0f", cur, max), ratio,
            0xFF00E5FF, hpCol);

        // 盔甲条
        int armor = player.m_21230_();
        // Armor and food are measured against 20, and their bar ratio is capped at 1.
        float armorRatio = Math.min(1.0f, armor / 20.0f);
        row(g, x, y + BOX_H + ROW_GAP,
            Component.m_237115_("cyvalix.hud.armor").getString(),
            String.valueOf(armor), armorRatio,
            0xFF00C8FF, 0xFFFFFFFF);

        // 饱食度条
        FoodData food = player.m_36324_();
        int foodLv = food.m_38702_();
        float foodRatio = Math.min(1.0f, foodLv / 20.0f);
        row(g, x, y + (BOX_H + ROW_GAP) * 2,
            Component.m_237115_("cyvalix.hud.food").getString(),
            foodLv + "/20", foodRatio,
            0xFFFFB74D, 0xFFFFFFFF);
    }

    private static void row(GuiGraphics g, int x, int y,
                             String label, String value, float ratio,
                             int frameCol, int textCol) {
        g.m_280509_(x - 1, y - 1, x + BOX_W + 1, y + BOX_H + 1, frameCol);
        g.m_280509_(x, y, x + BOX_W, y + BOX_H, 0x8C101010);
        // The bar keeps the frame colour above 0.5 and switches colour at 0.5 and at 0.3, like the
        // HP text.
        int barCol = ratio > 0.5f ? frameCol : ratio > 0.3f ? 0xFFFFFF00 : 0xFFFF3B30;
        // A 2 px bar along the bottom of the box, BOX_W × ratio wide with the result truncated;
        // ratio 0.5 gives 48 px.
        g.m_280509_(x, y + BOX_H - 2, (int)(x + BOX_W * ratio), y + BOX_H, barCol); // 进度条
        g.m_280056_(HexFonts.ui(), label, x + 2, y + 2, frameCol, false);
        // The value is right-aligned to end 3 px inside the box's right edge.
        g.m_280056_(HexFonts.ui(), value, x + BOX_W - HexFonts.ui().m_92895_(value) - 3, y + 2, textCol, false);
    }
}
