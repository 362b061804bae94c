/*
 * Provides a base for screens that are drawn and hit-tested in a coordinate space scaled by the
 * factor from HexGuiScale. The final m_88315_ draws the background unscaled, applies the factor to
 * g's pose, then calls renderScaled and renderOverlay with the cursor divided by the factor. Each
 * mouse override divides incoming positions the same way before passing them to the superclass, so
 * widgets get positions that match where they were drawn. When the factor changes between frames,
 * m_232761_ runs again to rebuild widgets.
 */
package com.cyvalix.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 缩放 Screen 基类（缩放系数取自 HexGuiScale）。
 *
 * <p>绘制与命中检测均在缩放后的坐标系内进行。</p>
 */
public abstract class HexScaledScreen extends Screen {

    protected HexScaledScreen(Component title) { super(title); }

    /** 当前 UI 缩放系数（委托 HexGuiScale）。 */
    protected final double uiScale() { return HexGuiScale.scale(); }

    /** 缩放后的逻辑宽度。 */
    protected final int guiW() {
        // Logical width never drops below 320: f_96543_ = 1280 at scale 2 gives 640, while 500 at
        // scale 2 would give 250 and becomes 320.
        return Math.max(320, (int) (this.f_96543_ / uiScale()));
    }

    /** 缩放后的逻辑高度。 */
    protected final int guiH() {
        // Same rule as guiW, with a floor of 240.
        return Math.max(240, (int) (this.f_96544_ / uiScale()));
    }

    @Override
    public final void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // 检测缩放变化时重建 widgets
        double s = uiScale();
        // lastScale starts at 1.0, so the first frame at scale 1.0 triggers no rebuild. Any other
        // factor rebuilds once, then again only after the factor changes.
        if (lastScale != s) {
            lastScale = s;
            // 重建所有 widgets（调用子类覆写的 m_232761_）
            this.m_232761_();
        }
        // 先绘到屏幕底层
        this.m_280273_(g);
        // 然后缩放
        g.m_280168_().m_85836_();
        // Z stays 1, so only x and y are scaled. Cursor coordinates are divided by the same factor
        // and truncated, so 301 at 1.5 becomes 200.
        g.m_280168_().m_85841_((float) s, (float) s, 1f);
        // 真实鼠标坐标需要在缩放空间内做命中检测，故我们先做变换后再渲染子内容
        renderScaled(g, (int) (mx / s), (int) (my / s), pt);
        // 覆盖层（滚动条/状态条等）可在渲染层叠加
        renderOverlay(g, (int) (mx / s), (int) (my / s));
        g.m_280168_().m_85849_();
    }

    /** 子类用此替代 m_88315_，所有渲染/命中以缩放后为基 */
    protected abstract void renderScaled(GuiGraphics g, int mx, int my, float pt);

    /** 上次记录的缩放值（用于检测变化） */
    private double lastScale = 1.0;

    /** 覆盖层：滚动条、状态等，可选 */
    protected void renderOverlay(GuiGraphics g, int mx, int my) {}

    /** 安全地渲染原生 widgets（缩放上下文内） */
    protected final void renderWidgets(GuiGraphics g, int mx, int my, float pt) {
        // Expects mx and my already in scaled space, as renderScaled receives them.
        for (Renderable r : this.f_169369_) {
            r.m_88315_(g, mx, my, pt);
        }
    }

    /**
     * Every input override follows one rule: positions are divided by uiScale() before the
     * superclass sees them, so clicks land on widgets laid out in scaled space.
     */
    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        double s = uiScale();
        return super.m_6375_(mx / s, my / s, btn);
    }

    @Override
    public boolean m_6348_(double mx, double my, int btn) {
        double s = uiScale();
        return super.m_6348_(mx / s, my / s, btn);
    }

    @Override
    public boolean m_7979_(double mx, double my, int btn, double dx, double dy) {
        double s = uiScale();
        // Drag deltas are divided too, so a 30 px move at scale 1.5 becomes 20 logical units.
        return super.m_7979_(mx / s, my / s, btn, dx / s, dy / s);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        double s = uiScale();
        // The scroll amount is passed unchanged; only the position is scaled.
        return super.m_6050_(mx / s, my / s, delta);
    }

    @Override
    public void m_94757_(double mx, double my) {
        double s = uiScale();
        super.m_94757_(mx / s, my / s);
    }

    /** 工具：在缩放坐标系内检测是否命中按钮 */
    protected static boolean isHover(int mx, int my, Button b) {
        // Edges are inclusive on all four sides, and mx and my must already be scaled.
        return mx >= b.m_252754_() && mx <= b.m_252754_() + b.m_5711_()
            && my >= b.m_252907_() && my <= b.m_252907_() + b.m_93694_();
    }
}
