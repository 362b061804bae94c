/*
 * Returns the HUD scale as the configured factor times a window-size factor, then caps the result
 * so the scaled content fits the window.
 */
package com.cyvalix.client.gui;

import com.cyvalix.config.HexConfig;

import net.minecraft.client.Minecraft;

/** HUD 全局缩放：Config UI_SCALE × 按窗口分辨率自适应系数。
 *  基准 352×348，自适应系数限制在 0.75–2.0；
 *  再约束到能容下 304×300 的内容（留 0.92 余量），但不低于 0.75。运行时按分辨率即时变 */
public final class HexGuiScale {

    private static final double AUTO_BASE_W = 176.0 * 2;   // 352
    private static final double AUTO_BASE_H = 174.0 * 2;   // 348
    private static final double AUTO_MIN    = 0.75;
    private static final double AUTO_MAX    = 2.0;
    private static final double FIT_MARGIN  = 0.92;

    private HexGuiScale() {}

    public static double scale() {
        double cfg = Math.max(0.5, Math.min(2.0, HexConfig.UI_SCALE.get()));
        Minecraft mc = Minecraft.m_91087_();
        // Before a window exists, only the clamped config value is used.
        if (mc == null || mc.m_91268_() == null) return cfg;

        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        if (sw <= 0 || sh <= 0) return cfg;

        // Example: sw 427, sh 240 gives auto = min(1.21, 0.69), raised to 0.75. fit = min(1.40,
        // 0.80) × 0.92 = 0.74, raised to 0.75, so cfg 1 yields 0.75.
        double auto = Math.min(sw / AUTO_BASE_W, sh / AUTO_BASE_H);
        auto = Math.max(AUTO_MIN, Math.min(AUTO_MAX, auto));
        double s = cfg * auto;

        // 限制到能容下 304×300 的内容
        double fit = Math.min(sw / 304.0, sh / 300.0) * FIT_MARGIN;
        s = Math.min(s, Math.max(fit, 0.75d));

        return s;
    }
}
